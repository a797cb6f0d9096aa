/*
 * Stands in for ConsentManagementPlatformModule under Robolectric: the form-completed notice goes
 * to Engine.record with its success flag and error code, and the real method does not run.
 */
package com.dravaren.test;

import com.dravaren.featurepack.consentmanagementplatform.ConsentManagementPlatformModule;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ConsentManagementPlatformModule.class)
public class ShadowConsentManagementPlatformModule
{
    @Implementation
    protected static void notifyOnFormCompleted(boolean success, int errorCode)
    {
        Engine.record("notifyOnFormCompleted", success, errorCode);
    }
}
