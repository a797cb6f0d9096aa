/*
 * Replaces AppLovinModule's static engine notifications with records in Engine.
 */
package com.dravaren.test;

import com.dravaren.featurepack.applovin.applovinmodule.AppLovinModule;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AppLovinModule.class)
public class ShadowAppLovinModule
{
    @Implementation
    protected static void notifyOnAppLovinInitialized() { Engine.record("notifyOnAppLovinInitialized"); }

    /**
     * These names match those in the AdMob shadow, so a test reading Engine by name sees the calls
     * from both modules together.
     */
    @Implementation
    protected static void notifyOnAdReward(long caller) { Engine.record("notifyOnAdReward", caller); }

    @Implementation
    protected static void notifyOnAdPaidEvent(long caller, String currency, int precision, long micros)
    {
        Engine.record("notifyOnAdPaidEvent", caller, currency, precision, micros);
    }

    @Implementation
    protected static void notifyOnAdClicked(long caller) { Engine.record("notifyOnAdClicked", caller); }
}
