/*
 * Robolectric tests of AdMobModule against test versions of the Google Mobile Ads SDK.
 * SparkAsyncBridge is shadowed so that settle returns a future's result string: six pipe-separated
 * fields that start with an outcome name and a numeric code. Before each test the SDK fakes are
 * reset, a fixed ANDROID_ID is stored and the game is started. The tests cover initialization in
 * both build modes, how the personalization and under-age flags shape the ad request, a full
 * rewarded-ad cycle and the ad inspector.
 */
package com.dravaren.featurepack.admob;

import static com.dravaren.test.ShadowSparkAsyncBridge.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.dravaren.featurepack.FeaturePack;
import com.dravaren.featurepack.admob.admobmodule.AdMobModule;
import com.dravaren.spark.kernel.Kernel;
import com.dravaren.test.Engine;
import com.dravaren.test.Game;
import com.dravaren.test.ShadowAdMobModule;
import com.dravaren.test.ShadowSparkAsyncBridge;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAdMobModule.class, ShadowSparkAsyncBridge.class})
public class AdMobModuleTest
{
    private AdMobModule admob;

    @Before
    public void start()
    {
        MobileAds.reset();
        RewardedAd.reset();
        Settings.Secure.putString(Game.start().get().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
        admob = (AdMobModule) FeaturePack.getInstance().findInstance(AdMobModule.class);
    }

    private CompletableFuture<?> call(String method, long caller)
    {
        // ShowRewarded and CompleteRewarded are reached by reflection, with the caller id as a
        // primitive long.
        return ReflectionHelpers.callInstanceMethod(admob, method, ClassParameter.from(long.class, caller));
    }

    @Test
    public void initializesInDebugAndRelease()
    {
        for (boolean release : new boolean[] {false, true})
        {
            // Engine is reset on each pass, so a count of one proves each initialization notifies
            // exactly once.
            Engine.reset();
            admob.InitializeAdMob(release);
            // Game.idle runs the posted initialization callback before the checks.
            Game.idle();
            assertTrue(admob.IsInitialized());
            assertEquals(1, Engine.calls("notifyOnAdMobInitialized").size());
        }
    }

    @Test
    public void personalizationAndAgeShapeTheRequestAndAnEmptyIdFailsToLoad()
    {
        admob.SetUnderAge(false);
        admob.SetPersonalized(false);
        // With an empty unit id the request is still built, so it can be inspected even though
        // loading fails with code 1.
        assertEquals("AdLoadFail|1|Invalid request: the ad unit id is empty.|||", settle(admob.LoadRewarded("", 1)));
        AdRequest request = RewardedAd.getLastRequest();
        // Non-personalized ads are requested through the AdMobAdapter extras bundle, with npa set
        // to "1".
        assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE, request.getRequestConfiguration().getTagForChildDirectedTreatment());

        admob.SetUnderAge(true);
        settle(admob.LoadRewarded("unit", 1));
        request = RewardedAd.getLastRequest();
        // Under age, the npa extras are absent even though personalization is still off, while the
        // child-directed tag is set.
        assertNull(request.getNetworkExtrasBundle(AdMobAdapter.class));
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, request.getRequestConfiguration().getTagForChildDirectedTreatment());

        admob.SetUnderAge(false);
        admob.SetPersonalized(true);
        settle(admob.LoadRewarded("unit", 1));
        // An adult with personalization on gets no extras bundle at all.
        assertNull(RewardedAd.getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class));

        // The older AdMobModule in featurepack.admob is created directly. Under age with
        // personalization off, its request carries both npa and the child tag, unlike the newer
        // module; its load is not settled, so Game.idle runs it.
        com.dravaren.featurepack.admob.AdMobModule older = new com.dravaren.featurepack.admob.AdMobModule();
        older.onCreate(Kernel.getInstance().getMainActivity(), null);
        older.SetUnderAge(true);
        older.SetPersonalized(false);
        older.LoadRewarded("unit", 1);
        Game.idle();
        request = RewardedAd.getLastRequest();
        assertEquals("1", request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, request.getRequestConfiguration().getTagForChildDirectedTreatment());
    }

    @Test
    public void rewardedAdLoadsShowsRewardsAndEndsOnce()
    {
        // The paid event is fixed at EUR, precision 2 and value 25000, and the next show also
        // reports a click.
        RewardedAd.setAdValue("EUR", 2, 25000);
        RewardedAd.clickNextShow();
        assertEquals("AdLoadOk|0||||", settle(admob.LoadRewarded("unit", 1)));

        // Both futures are requested before either is settled, so the completion future is already
        // waiting when the show runs.
        CompletableFuture<?> show = call("ShowRewarded", 7);
        CompletableFuture<?> completed = call("CompleteRewarded", 7);
        // The fourth field of show-started holds the adapter class name of the network that served
        // the ad.
        assertEquals("AdShowStarted|0||" + AdMobAdapter.class.getName() + "||", settle(show));
        assertEquals("AdShowEnded|0||||", settle(completed));
        assertArrayEquals(new Object[] {7L}, Engine.last("notifyOnAdReward"));
        assertArrayEquals(new Object[] {7L}, Engine.last("notifyOnAdClicked"));
        assertArrayEquals(new Object[] {7L, "EUR", 2, 25000L}, Engine.last("notifyOnAdPaidEvent"));

        // A second show without a new load fails with code -1, so one loaded ad serves one show.
        assertEquals("AdShowFail|-1|The rewarded ad wasn't ready yet.|||", settle(call("ShowRewarded", 8)));
    }

    @Test
    public void adInspectorOpens()
    {
        admob.ActivateAdInspector();
        Game.idle();
        // One call opens the inspector exactly once.
        assertEquals(1, MobileAds.getAdInspectorOpenCount());
    }
}
