package com.dravaren.test;

import com.dravaren.featurepack.cloudsave.CloudSaveGoogleSignInModule;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(CloudSaveGoogleSignInModule.class)
public class ShadowCloudSaveGoogleSignInModule
{
    /**
     * The modules outlive a test in the shared sandbox; one built while this shadow was not
     * registered holds no shadow of it, so the test gives it one.
     */
    public static CloudSaveGoogleSignInModule attach(Object module)
    {
        ReflectionHelpers.setField(module, "__robo_data__", new ShadowCloudSaveGoogleSignInModule());
        return (CloudSaveGoogleSignInModule) module;
    }

    @Implementation
    protected void notifyOnLoginCompleted(boolean success, String reason)
    {
        Engine.record("notifyOnLoginCompleted", success, reason);
    }
}
