/*
 * Records the result of a cloud save sign-in in Engine: the success flag, then the reason.
 */
package com.dravaren.test;

import com.dravaren.featurepack.cloudsave.CloudSaveGoogleSignInModule;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CloudSaveGoogleSignInModule.class)
public class ShadowCloudSaveGoogleSignInModule
{
    @Implementation
    protected void notifyOnLoginCompleted(boolean success, String reason)
    {
        Engine.record("notifyOnLoginCompleted", success, reason);
    }
}
