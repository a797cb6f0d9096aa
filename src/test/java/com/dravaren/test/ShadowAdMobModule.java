/*
 * Replaces AdMobModule's static engine notifications with records of each call and its arguments
 * in Engine.
 */
package com.dravaren.test;

import com.dravaren.featurepack.admob.admobmodule.AdMobModule;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AdMobModule.class)
public class ShadowAdMobModule
{
    /**
     * Recorded under the same name as in the AppLovin shadow, so Engine.calls returns rewards from
     * both modules together.
     */
    @Implementation
    protected static void notifyOnAdReward(long caller) { Engine.record("notifyOnAdReward", caller); }

    /**
     * Tests read the currency at index 1, the precision at 2 and the micros at 3 of the returned
     * arguments.
     */
    @Implementation
    protected static void notifyOnAdPaidEvent(long caller, String currency, int precision, long micros)
    {
        Engine.record("notifyOnAdPaidEvent", caller, currency, precision, micros);
    }

    @Implementation
    protected static void notifyOnAdClicked(long caller) { Engine.record("notifyOnAdClicked", caller); }

    @Implementation
    protected static void notifyOnAdMobInitialized() { Engine.record("notifyOnAdMobInitialized"); }
}
