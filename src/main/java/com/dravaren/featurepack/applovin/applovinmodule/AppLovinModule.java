/*
 * Wraps the AppLovin MAX SDK for one rewarded ad at a time and reports results to native code.
 * InitializeAppLovin reads the SDK key from manifest metadata. Once the SDK finishes initializing,
 * it sets a flag and calls a native callback. LoadRewarded creates the ad, attaches listeners and
 * returns a future that the load callbacks complete. ShowRewarded returns a future for the display
 * start and creates a second future, returned by CompleteRewarded, that completes when the ad is
 * hidden. Revenue, reward and click events go straight to native methods, tagged with the caller
 * value stored by the latest load or show call.
 */
package com.dravaren.featurepack.applovin.applovinmodule;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.dravaren.featurepack.advertisements.AdUtilities;
import com.dravaren.module.ActivityModule;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class AppLovinModule extends ActivityModule
{
    // ***********************************************************************************
    // Constants & Utilities

    private final String TAG = "AppLovinModule";

    // ***********************************************************************************
    // Members

    private Activity m_Activity;
    /**
     * Records only the last value passed to SetPersonalized and is read only by IsPersonalized; it
     * starts true even though no consent has been sent to the SDK yet.
     */
    private boolean m_IsPersonalized = true;
    /**
     * Set only inside the SDK initialization callback, so IsInitialized reports false until that
     * callback has run.
     */
    private boolean m_IsInitialized = false;
    /**
     * The single rewarded ad in use. It is cleared when the ad is displayed, hidden or fails to
     * load, so a second ShowRewarded after a display falls into the not-ready branch until a new
     * LoadRewarded succeeds.
     */
    private MaxRewardedAd m_RewardedAdRequest;
    /**
     * Replaced on each LoadRewarded; the load callbacks complete whichever future is stored when
     * they fire.
     */
    private CompletableFuture<AdUtilities.AdProcessInfo> m_LoadFuture = null;
    /**
     * Created by ShowRewarded; the display callbacks complete it only when it exists, so display
     * events before any show call are ignored.
     */
    private CompletableFuture<AdUtilities.AdProcessInfo> m_ShowFuture = null;
    /**
     * Created together with the show future and completed when the ad is hidden; CompleteRewarded
     * hands it out.
     */
    private CompletableFuture<AdUtilities.AdProcessInfo> m_CompletedFuture = null;
    /**
     * Opaque value passed back to the native callbacks; each LoadRewarded or ShowRewarded call
     * overwrites it, so later events are tagged with the latest caller.
     */
    private long m_RewardedCaller;

    // ***********************************************************************************
    // ActivityModulePart Implementation

    @Override
    public void onCreate(Activity p_Activity, Bundle p_SaveInstanceState)
    {
        super.onCreate(p_Activity, p_SaveInstanceState);

        // Used for SDK access, the manifest lookup, showing ads and the main looper; every method
        // using it assumes onCreate has already run.
        m_Activity = p_Activity;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Native code is told about destruction only after the base class has handled onDestroy.
        notifyOnDestroy();
    }

    // ***********************************************************************************

    public void InitializeAppLovin(String p_UserId, boolean p_IsReleaseBuild)
    {
        // getManifestString yields null if the key is missing or the lookup fails, and that null
        // goes straight to the builder.
        String sdkKey = getManifestString(
                m_Activity,
                "applovin.sdk.key"
        );

        final AppLovinSdkInitializationConfiguration.Builder builder =
                AppLovinSdkInitializationConfiguration.builder(sdkKey);

        AppLovinSdk sdk = AppLovinSdk.getInstance(m_Activity);
        sdk.getSettings().setUserIdentifier(p_UserId);

        // Non-release builds turn on verbose logging and register this device's advertising id as
        // a test device.
        if (!p_IsReleaseBuild)
        {
            sdk.getSettings().setVerboseLogging(true);
            try
            {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_Activity);
                String advertisingId = adInfo.getId();
                List<String> testDevices = Collections.singletonList(advertisingId);
                builder.setTestDeviceAdvertisingIds(testDevices);
            }
            catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e)
            {
                // If the id cannot be fetched, the error is logged and initialization continues
                // without test devices.
                Log.e(TAG, "InitializeAppLovin: Can't get Test Device ID (GAID)");
            }
        }


        final AppLovinSdkInitializationConfiguration initConfig = builder.build();

        // The flag is set before the native notification, so native code that checks IsInitialized
        // from that notification sees true.
        AppLovinSdk.getInstance(m_Activity).initialize(initConfig, configuration -> {
            m_IsInitialized = true;
            notifyOnAppLovinInitialized();
        });
    }

    /**
     * Reads a string from the application's manifest metadata bundle. It returns null when there
     * is no bundle, the key is absent or not a string, or any exception is thrown, since the catch
     * swallows everything.
     */
    public static String getManifestString(
            Context p_Context,
            String p_Name
    )
    {
        try {
            final PackageManager pm = p_Context.getPackageManager();
            final String pn = p_Context.getPackageName();
            // Without GET_META_DATA the returned ApplicationInfo has no metaData bundle, and the
            // lookup would always return null.
            final int flags = PackageManager.GET_META_DATA;

            final ApplicationInfo ai = pm.getApplicationInfo(pn, flags);
            final Bundle md = ai.metaData;
            if (md != null) {
                return md.getString(p_Name);
            }
        } catch (Exception e) {}
        return null;
    }


    public boolean IsInitialized()
    {
        return m_IsInitialized;
    }

    public void SetPersonalized(boolean p_IsPersonalized)
    {
        m_IsPersonalized = p_IsPersonalized;

        // Forwards the flag as the SDK's user-consent setting and also keeps a local copy.
        AppLovinPrivacySettings.setHasUserConsent(p_IsPersonalized);
    }

    public boolean IsPersonalized()
    {
        return m_IsPersonalized;
    }

    // ***********************************************************************************
    // Rewarded

    public CompletableFuture<AdUtilities.AdProcessInfo> LoadRewarded(
            String p_AdsId,
            long p_Caller
    )
    {
        // Create Future for the Process
        m_RewardedCaller = p_Caller;
        m_LoadFuture = new CompletableFuture<>();

        // Create the ad
        m_RewardedAdRequest = MaxRewardedAd.getInstance(p_AdsId);

        // Revenue in currency units becomes micros by multiplying by one million and truncating,
        // so 0.5 becomes 500000; the currency is always reported as "USD".
        m_RewardedAdRequest.setRevenueListener(ad -> {

            int impressionPrecision = mapRevenuePrecision(ad.getRevenuePrecision());
            // Revenue is reported in units, the native side expects micros
            long micros = (long)(ad.getRevenue() * 1E06);

            notifyOnAdPaidEvent(m_RewardedCaller, "USD", impressionPrecision, micros);
        });



        m_RewardedAdRequest.setListener(new MaxRewardedAdListener()
        {
            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                // Rewarded ad was displayed and user should receive the reward
                notifyOnAdReward(m_RewardedCaller);
            }

            @Override
            public void onAdLoaded(MaxAd ad) {

                String adNetworkName = ad.getNetworkName();
                Log.d(TAG,"AppLovin Bidding won for Ad Network name: " + adNetworkName);

                Log.d(TAG,"onAdLoaded");
                final MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                // Succeeds with AdLoadOk, no error, and the waterfall name and test name, each
                // empty if the SDK supplies none.
                m_LoadFuture.complete(
                        new AdUtilities.AdProcessInfo(
                                AdUtilities.AdProcessStatus.AdLoadOk,
                                0,
                                "",
                                "",
                                waterfallName(waterfallInfo),
                                waterfallTestName(waterfallInfo)
                        )
                );
            }

            @Override
            public void onAdDisplayed(MaxAd ad)
            {
                String adNetworkName = ad.getNetworkName();

                // Clearing the reference here means this ad object cannot be shown again; another
                // show needs a fresh load.
                m_RewardedAdRequest = null;
                if (m_ShowFuture != null)
                {
                    // The extraInfo slot carries the name of the network that served the ad.
                    m_ShowFuture.complete(
                            new AdUtilities.AdProcessInfo(
                                    AdUtilities.AdProcessStatus.AdShowStarted,
                                    0,
                                    "",
                                    adNetworkName
                            )
                    );
                }
            }

            @Override
            public void onAdHidden(MaxAd ad)
            {
                m_RewardedAdRequest = null;
                if (m_CompletedFuture != null)
                {
                    m_CompletedFuture.complete(
                            new AdUtilities.AdProcessInfo(
                                    AdUtilities.AdProcessStatus.AdShowEnded
                            )
                    );
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                notifyOnAdClicked(m_RewardedCaller);

            }

            @Override
            public void onAdLoadFailed(String p_AdUnitId, MaxError error) {

                Log.d(TAG,error.getMessage());
                // Ad load failed
                m_RewardedAdRequest = null;

                final MaxAdWaterfallInfo waterfallInfo = error.getWaterfall();
                // Reports the SDK error code and message together with the waterfall names.
                m_LoadFuture.complete(
                        new AdUtilities.AdProcessInfo(
                                AdUtilities.AdProcessStatus.AdLoadFail,
                                error.getCode(),
                                error.getMessage(),
                                "",
                                waterfallName(waterfallInfo),
                                waterfallTestName(waterfallInfo)
                        )
                );

            }

            // Unlike the other paths, a display failure leaves the stored ad in place and does not
            // complete the completion future.
            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // Ad display failed
                if (m_ShowFuture != null)
                {
                    m_ShowFuture.complete(
                            new AdUtilities.AdProcessInfo(
                                    AdUtilities.AdProcessStatus.AdShowFail,
                                    error.getCode(),
                                    error.getMessage()
                            )
                    );
                }

            }
        });

        // The future is returned before loading finishes and completes later from onAdLoaded or
        // onAdLoadFailed.
        m_RewardedAdRequest.loadAd();
        return m_LoadFuture;
    }

    /**
     * Both futures are recreated on every call. When no ready ad is stored, the show future
     * completes at once with code -1, and the completion future stays pending.
     */
    private CompletableFuture<AdUtilities.AdProcessInfo> ShowRewarded(String p_PlacementId, long p_Caller)
    {
        m_RewardedCaller = p_Caller;
        m_ShowFuture = new CompletableFuture<>();
        m_CompletedFuture = new CompletableFuture<>();
        if (m_RewardedAdRequest != null && m_RewardedAdRequest.isReady())
        {
            m_RewardedAdRequest.showAd(p_PlacementId, m_Activity);
        }else {
            m_ShowFuture.complete(
                    new AdUtilities.AdProcessInfo(
                            AdUtilities.AdProcessStatus.AdShowFail,
                            -1,
                            "The rewarded Ad wasn't ready yet."
                    )
            );
            Log.d(TAG,"The rewarded Ad wasn't ready yet.");
        }

        return m_ShowFuture;
    }

    /**
     * Returns the completion future from the latest ShowRewarded, or null if ShowRewarded has not
     * run yet; p_Caller is not used.
     */
    private CompletableFuture<AdUtilities.AdProcessInfo> CompleteRewarded(long p_Caller)
    {

        return m_CompletedFuture;
    }

    // ***********************************************************************************
    // Callbacks
    // ***********************************************************************************

    native void notifyOnAppLovinInitialized();

    native void notifyOnAdReward(long p_Caller);

    native void notifyOnAdPaidEvent(long p_Caller, String p_CurrencyCode, int p_AdPrecisionType, long p_EstimatedPriceMicros);

    native void notifyOnAdClicked(long p_Caller);

    native void notifyOnDestroy();

    // ***********************************************************************************
    // Utilities
    // ***********************************************************************************

    private static String waterfallName(final MaxAdWaterfallInfo waterfall)
    {
        // A null waterfall or a null name both become an empty string, so the load callbacks never
        // pass a null waterfall name.
        if ((waterfall == null) || (waterfall.getName() == null))
        {
            return "";
        }

        return waterfall.getName();
    }

    private static String waterfallTestName(final MaxAdWaterfallInfo waterfall)
    {
        if ((waterfall == null) || (waterfall.getTestName() == null))
        {
            return "";
        }

        return waterfall.getTestName();
    }

    // ****************************************************************************
    // Helpers Functions

    private int mapRevenuePrecision(final String jsonValue) {
        // Unknown strings map to 0; a null value would make the string switch throw
        // NullPointerException.
        switch (jsonValue) {
            case "estimated":
                return 1;
            case "publisher_defined":
                return 2;
            case "exact":
                return 3;
            default:
                return 0;
        }
    }

    public void ActivateAdInspector()
    {
        Handler handler = new Handler(m_Activity.getMainLooper());
        // Posting to the main looper means the debugger is opened on the main thread, whichever
        // thread calls this method.
        handler.post(() -> {
            AppLovinSdk.getInstance(m_Activity).showMediationDebugger();
        });
    }
}
