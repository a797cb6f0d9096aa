/*
 * Records AppsFlyer attribution changes in Engine, keeping the four strings in the order they
 * arrive.
 */
package com.dravaren.test;

import com.dravaren.featurepack.appsflyer.AppsFlyer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AppsFlyer.class)
public class ShadowAppsFlyer
{
    @Implementation
    protected void notifyOnAttributionChanged(String afuid, String campaign, String adGroup, String mediaSource)
    {
        Engine.record("notifyOnAttributionChanged", afuid, campaign, adGroup, mediaSource);
    }
}
