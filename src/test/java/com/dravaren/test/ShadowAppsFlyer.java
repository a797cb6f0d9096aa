package com.dravaren.test;

import com.dravaren.featurepack.appsflyer.AppsFlyer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(AppsFlyer.class)
public class ShadowAppsFlyer
{
    /**
     * The modules outlive a test in the shared sandbox; one built while this shadow was not
     * registered holds no shadow of it, so the test gives it one.
     */
    public static AppsFlyer attach(Object module)
    {
        ReflectionHelpers.setField(module, "__robo_data__", new ShadowAppsFlyer());
        return (AppsFlyer) module;
    }

    @Implementation
    protected void notifyOnAttributionChanged(String afuid, String campaign, String adGroup, String mediaSource)
    {
        Engine.record("notifyOnAttributionChanged", afuid, campaign, adGroup, mediaSource);
    }
}
