/*
 * Robolectric tests of AppLovinModule against test versions of the AppLovin MAX SDK, with
 * SparkAsyncBridge shadowed so that settle yields a future's result string. Setup clears the
 * privacy settings, sets the rewarded ad's revenue to 0.0125 with estimated precision, and starts
 * the game. The tests cover initialization from the manifest key, consent, a rewarded cycle,
 * revenue precision mapping and the mediation debugger.
 */
package com.dravaren.featurepack.applovin;

import static com.dravaren.test.ShadowSparkAsyncBridge.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.dravaren.featurepack.FeaturePack;
import com.dravaren.featurepack.applovin.applovinmodule.AppLovinModule;
import com.dravaren.test.Engine;
import com.dravaren.test.Game;
import com.dravaren.test.ShadowAppLovinModule;
import com.dravaren.test.ShadowSparkAsyncBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppLovinModule.class, ShadowSparkAsyncBridge.class})
public class AppLovinModuleTest
{
    private Activity activity;
    private AppLovinModule max;

    @Before
    public void start()
    {
        AppLovinPrivacySettings.reset();
        // The revenue 0.0125 reaches the engine as 12500, that is times one million, with currency
        // USD.
        MaxRewardedAd.setRevenue(0.0125, "estimated");
        activity = Game.start().get();
        max = (AppLovinModule) FeaturePack.getInstance().findInstance(AppLovinModule.class);
    }

    private CompletableFuture<?> show(long caller)
    {
        // ShowRewarded takes a placement string and the caller id; CompleteRewarded takes only the
        // id.
        return ReflectionHelpers.callInstanceMethod(max, "ShowRewarded", ClassParameter.from(String.class, "placement"), ClassParameter.from(long.class, caller));
    }

    private CompletableFuture<?> completed(long caller)
    {
        return ReflectionHelpers.callInstanceMethod(max, "CompleteRewarded", ClassParameter.from(long.class, caller));
    }

    @Test
    public void initializesWithTheManifestSdkKey()
    {
        max.InitializeAppLovin("user", false);
        Game.idle();
        assertTrue(max.IsInitialized());
        assertTrue(AppLovinSdk.getInstance(activity).isInitialized());
        // The SDK key comes from the manifest meta-data, not from InitializeAppLovin's arguments.
        assertEquals("applovin-sdk-key", AppLovinSdk.getInstance(activity).getInitializationConfiguration().getSdkKey());
        assertEquals(1, Engine.calls("notifyOnAppLovinInitialized").size());
        // A key that is not in the manifest yields null.
        assertNull(AppLovinModule.getManifestString(activity, "missing.key"));
    }

    @Test
    public void setPersonalizedPassesConsent()
    {
        // SetPersonalized maps straight onto AppLovin's user consent, which is then set and false.
        max.SetPersonalized(false);
        assertTrue(AppLovinPrivacySettings.isUserConsentSet(activity));
        assertFalse(AppLovinPrivacySettings.hasUserConsent(activity));
        max.SetPersonalized(true);
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
    }

    @Test
    public void rewardedAdLoadsShowsRewardsAndEndsOnce()
    {
        MaxRewardedAd.clickNextShow();
        // The last two fields carry the loaded ad's waterfall name and a second label.
        assertEquals("AdLoadOk|0|||Default Waterfall|Control", settle(max.LoadRewarded("unit", 1)));
        CompletableFuture<?> show = show(7);
        CompletableFuture<?> completed = completed(7);
        // Here show-started names the network as "AppLovin", where AdMob gives an adapter class.
        assertEquals("AdShowStarted|0||AppLovin||", settle(show));
        assertEquals("AdShowEnded|0||||", settle(completed));
        assertArrayEquals(new Object[] {7L}, Engine.last("notifyOnAdReward"));
        assertArrayEquals(new Object[] {7L}, Engine.last("notifyOnAdClicked"));
        // The estimated precision reaches the engine as 1.
        assertArrayEquals(new Object[] {7L, "USD", 1, 12500L}, Engine.last("notifyOnAdPaidEvent"));

        assertEquals("AdShowFail|-1|The rewarded Ad wasn't ready yet.|||", settle(show(8)));
        // An empty unit id fails the load with code 400, and a show for that caller then fails as
        // not ready.
        assertEquals("AdLoadFail|400|Invalid ad unit id: the ad unit id is empty|||", settle(max.LoadRewarded("", 9)));
        assertEquals("AdShowFail|-1|The rewarded Ad wasn't ready yet.|||", settle(show(9)));
    }

    @Test
    public void revenuePrecisionIsMapped()
    {
        String[] precisions = {"estimated", "publisher_defined", "exact", "undefined"};
        for (int i = 0; i < precisions.length; i++)
        {
            MaxRewardedAd.setRevenue(0.5, precisions[i]);
            settle(max.LoadRewarded("unit", i));
            settle(show(i));
            // The expected precision is (i + 1) % 4: estimated 1, publisher_defined 2, exact 3,
            // and undefined wraps to 0. A revenue of 0.5 becomes 500000.
            assertArrayEquals(new Object[] {(long) i, "USD", (i + 1) % 4, 500000L}, Engine.last("notifyOnAdPaidEvent"));
        }
    }

    @Test
    public void mediationDebuggerShows()
    {
        max.ActivateAdInspector();
        Game.idle();
        // ActivateAdInspector opens AppLovin's mediation debugger once.
        assertEquals(1, AppLovinSdk.getInstance(activity).getMediationDebuggerShowCount());
    }
}
