/*
 * Wraps the Google Mobile Ads SDK for one activity: it initializes the SDK, loads and shows one
 * rewarded ad at a time, and reports reward, click, paid and lifecycle events through native
 * notify methods. onCreate must run first because every SDK call uses the stored activity, and SDK
 * work is posted to that activity's main looper. LoadRewarded returns a future that the load
 * callback completes, and it keeps the loaded ad in a field. ShowRewarded then shows that ad and
 * returns a future for the show outcome, while CompleteRewarded hands back the future ShowRewarded
 * created for dismissal. Privacy flags set beforehand shape each request built in GetAdRequest.
 */
package com.dravaren.featurepack.admob.admobmodule;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.dravaren.featurepack.advertisements.AdUtilities;
import com.dravaren.module.ActivityModule;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class AdMobModule extends ActivityModule
{
    private final String TAG = "AdMobModule";

    private Activity        m_Activity;
    /**
     * Opaque handle passed back unchanged to the native ad callbacks; each LoadRewarded and
     * ShowRewarded overwrites it, and callbacks read it when they fire, not when they were
     * registered.
     */
    private long            m_RewardedCaller;
    /**
     * Holds at most one loaded ad; it is null until a load succeeds, and null again after a failed
     * load, a show start or a dismissal.
     */
    private RewardedAd      m_RewardedAd;
    private String          m_RewardedId;
    /**
     * While false, InitializeAdMob and GetAdRequest register this device as a test device.
     */
    private boolean         m_IsReleaseBuild = false;
    private boolean         m_IsUnderAge = false;
    private boolean         m_IsPersonalized = true;
    private boolean         m_IsInitialized = false;
    /**
     * Network extras attached to requests; null means personalized ads, and a bundle means the
     * non-personalized flag is set.
     */
    private Bundle          m_Extras = null;
    private CompletableFuture<AdUtilities.AdProcessInfo> m_LoadFuture = null;
    private CompletableFuture<AdUtilities.AdProcessInfo> m_ShowFuture = null;
    /**
     * Created by ShowRewarded and completed only on dismissal; CompleteRewarded returns it, so it
     * is null until the first ShowRewarded.
     */
    private CompletableFuture<AdUtilities.AdProcessInfo> m_CompletedFuture = null;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        this.m_Activity = activity;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        notifyOnDestroy();
    }

    public void InitializeAdMob(boolean isRelease)
    {
        m_IsReleaseBuild = isRelease;
        if(!isRelease) {
            try {
                // The advertising ID becomes the test device identifier; if it can't be fetched,
                // the error is logged and initialization still goes ahead.
                String deviceId = AdvertisingIdClient.getAdvertisingIdInfo(m_Activity).getId();

                RequestConfiguration configuration = new RequestConfiguration
                        .Builder().setTestDeviceIds(List.of(deviceId))
                        .build();
                MobileAds.setRequestConfiguration(configuration);
            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                android.util.Log.e(TAG, "InitializeAdMob: Can't get Test Device ID (GAID)");
            }
        }
        // Initialization runs on the main thread, and m_IsInitialized turns true and native code
        // is notified only in the completion callback, so IsInitialized can return false for a
        // while after this method returns.
        Runnable runnable = () -> MobileAds.initialize(m_Activity, initializationStatus -> {
            logAdapterStatus(initializationStatus);
            m_IsInitialized = true;
            notifyOnAdMobInitialized();
        });
        new Handler(m_Activity.getMainLooper()).post(runnable);
    }

    //
    // logAdapterStatus
    //
    private void logAdapterStatus(InitializationStatus status)
    {
        for (Map.Entry<String, AdapterStatus> entry : status.getAdapterStatusMap().entrySet()) {
            String adapterClass = entry.getKey();
            AdapterStatus adapterStatus = entry.getValue();
            Log.d(TAG, String.format("AdMob Adapter name: %s, Description: %s, Latency: %d", adapterClass, adapterStatus.getDescription(), adapterStatus.getLatency()));
        }
    }

    //
    // IsInitialized
    //
    public boolean IsInitialized()
    {
        // Reflects only that SDK initialization has completed, not whether an ad is loaded.
        return m_IsInitialized;
    }

    //
    //  SetUnderAge
    //
    public void SetUnderAge(boolean isUnderAge)
    {
        m_IsUnderAge = isUnderAge;
    }

    //
    //  IsUnderAge
    //
    public boolean IsUnderAge()
    {
        return m_IsUnderAge;
    }

    //
    //  SetPersonalized
    //
    public void SetPersonalized(boolean isPersonalized)
    {
        m_IsPersonalized = isPersonalized;
        // If npa == "1" then will be used only non personalized ads.
        if(!isPersonalized)
        {
            // Turning personalization off creates the bundle once and sets the flag; turning it
            // back on drops the whole bundle rather than removing the key.
            if (m_Extras == null) {
                m_Extras = new Bundle();
            }
            m_Extras.putString("npa", "1");
        }
        else
        {
            if (m_Extras != null) {
                m_Extras = null;
            }
        }
    }

    //
    //  IsPersonalized
    //
    public boolean IsPersonalized()
    {
        return m_IsPersonalized;
    }

    //
    //  LoadRewarded
    //
    public CompletableFuture<AdUtilities.AdProcessInfo> LoadRewarded(String adUnitId, long rewardedCaller)
    {
        // The ID and caller are kept in fields that the posted runnable and callbacks read when
        // they run, not values captured at call time.
        m_RewardedId = adUnitId;
        m_RewardedCaller = rewardedCaller;
        // Returned at once; it completes on the main thread with AdLoadOk, or with AdLoadFail
        // carrying the SDK error code and message.
        m_LoadFuture = new CompletableFuture<>();

        Runnable runnable = () -> {
            // GetAdRequest runs inside the runnable, so privacy flags set after this call but
            // before the post runs still apply.
            RewardedAd.load(m_Activity, m_RewardedId, GetAdRequest(), new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d(TAG, loadAdError.getMessage());
                    // Clearing the field makes a later ShowRewarded fail at once.
                    m_RewardedAd = null;
                    m_LoadFuture.complete(new AdUtilities.AdProcessInfo(AdUtilities.AdProcessStatus.AdLoadFail, loadAdError.getCode(), loadAdError.getMessage()));
                }

                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    ResponseInfo responseInfo = rewardedAd.getResponseInfo();
                    if(responseInfo != null){
                        Log.d(TAG, "AdMob Bidding won for Adapter class name: " + responseInfo.getMediationAdapterClassName());
                    }

                    m_RewardedAd = rewardedAd;
                    Log.d(TAG, "onAdLoaded");
                    // Paid events forward the currency code, precision type and value in micros;
                    // for example, a value of 0.0125 in that currency arrives as micros 12500.
                    m_RewardedAd.setOnPaidEventListener(adValue -> {
                        String currency = adValue.getCurrencyCode();
                        int precision = adValue.getPrecisionType();
                        long micros = adValue.getValueMicros();
                        notifyOnAdPaidEvent(m_RewardedCaller, currency, precision, micros);
                    });
                    m_LoadFuture.complete(new AdUtilities.AdProcessInfo(AdUtilities.AdProcessStatus.AdLoadOk));
                }
            });
        };
        new Handler(m_Activity.getMainLooper()).post(runnable);
        return m_LoadFuture;
    }

    //
    //  ShowRewarded
    //
    private CompletableFuture<AdUtilities.AdProcessInfo> ShowRewarded(long rewardedCaller)
    {
        m_RewardedCaller = rewardedCaller;
        m_ShowFuture = new CompletableFuture<>();
        // Both futures are recreated on every call, so a CompleteRewarded made before this call
        // returns the previous show's future.
        m_CompletedFuture = new CompletableFuture<>();

        if (m_RewardedAd != null) {
            // The ad checked here is the one shown, even if a failed load clears the field first.
            final RewardedAd rewardedAd = m_RewardedAd;
            // Setting ad callbacks
            m_RewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Only the show future is completed here.
                    m_ShowFuture.complete(new AdUtilities.AdProcessInfo(AdUtilities.AdProcessStatus.AdShowFail, adError.getCode(), adError.getMessage()));
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // A shown ad is consumed, so another LoadRewarded is needed before the next
                    // show.
                    String winner = rewardedAd.getResponseInfo().getMediationAdapterClassName();
                    m_RewardedAd = null;
                    // Reports the mediation adapter class that served the ad, with code 0 and an
                    // empty message.
                    m_ShowFuture.complete(new AdUtilities.AdProcessInfo(AdUtilities.AdProcessStatus.AdShowStarted, 0, "", winner));
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    m_RewardedAd = null;
                    // Dismissal completes the separate completion future, which is the one
                    // CompleteRewarded returns.
                    m_CompletedFuture.complete(new AdUtilities.AdProcessInfo(AdUtilities.AdProcessStatus.AdShowEnded));
                }

                @Override
                public void onAdClicked()
                {
                    notifyOnAdClicked(m_RewardedCaller);
                }
            });

            // The reward listener reads m_RewardedCaller when the reward is granted.
            Runnable runnable = () -> rewardedAd.show(m_Activity, rewardItem -> notifyOnAdReward(m_RewardedCaller));
            new Handler(m_Activity.getMainLooper()).post(runnable);
        } else {
            // Fails at once with code -1 when no ad is loaded; m_CompletedFuture is not completed
            // in this branch.
            m_ShowFuture.complete(new AdUtilities.AdProcessInfo(AdUtilities.AdProcessStatus.AdShowFail, -1, "The rewarded ad wasn't ready yet."));
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
        }
        return m_ShowFuture;
    }

    //
    //  CompleteRewarded
    //
    private CompletableFuture<AdUtilities.AdProcessInfo> CompleteRewarded(long rewardedCaller)
    {
        // Returns the completion future created by the latest ShowRewarded, or null before any
        // show.
        return m_CompletedFuture;
    }

    //
    //  ActivateAdInspector
    //
    public void ActivateAdInspector()
    {
        // Opens the SDK's ad inspector on the main thread; a failure is only logged.
        new Handler(m_Activity.getMainLooper()).post(() -> MobileAds.openAdInspector(m_Activity, error -> {
            if (error != null) {
                Log.e(TAG, error.getMessage());
            }
        }));
    }

    //
    //  GetAdRequest
    //
    private AdRequest GetAdRequest()
    {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Starts from the current global configuration, so earlier settings carry over except
        // those overwritten below.
        RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration();
        RequestConfiguration.Builder requestConfBuilder = requestConfiguration.toBuilder();

        // Set Children
        requestConfBuilder.setTagForChildDirectedTreatment(m_IsUnderAge ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);

        // Set Non Personalized Ads
        if(!m_IsUnderAge && m_Extras != null)
        {
            builder.addNetworkExtrasBundle(AdMobAdapter.class, m_Extras);
        }

        // Set Test Device
        if(!m_IsReleaseBuild)
        {
            // Replaces the test device list with one hashed ANDROID_ID, so the advertising-ID
            // entry set in InitializeAdMob is no longer in the configuration.
            requestConfBuilder.setTestDeviceIds(Arrays.asList(GetAdmobDeviceId()));
        }
        requestConfiguration = requestConfBuilder.build();
        // Each request build writes the configuration back globally, so these flags affect every
        // later SDK request, not just this one.
        MobileAds.setRequestConfiguration(requestConfiguration);

        return builder.build();
    }

    //
    //  GetAdmobDeviceId
    //
    private String GetAdmobDeviceId()
    {
        final String androidId = Settings.Secure.getString(m_Activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Uppercase hex MD5 of ANDROID_ID: 32 characters for the 16-byte digest.
        return Md5(androidId).toUpperCase(Locale.US);
    }

    //
    //  Md5
    //
    private String Md5(String s)
    {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++) {
                // Masking with 0xFF maps a signed byte to 0-255, so byte -1 becomes 255 and gives
                // ff; single-digit results are zero-padded, so 0x0A gives 0a.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, an empty string is returned instead of an exception.
            return "";
        }
    }

    //
    // Native Callbacks
    //

    native void notifyOnDestroy();
    /**
     * Implemented in native code; each caller argument is the handle kept in m_RewardedCaller.
     */
    native void notifyOnAdReward(long caller);
    native void notifyOnAdPaidEvent(long caller, String currency, int precision, long micros);
    native void notifyOnAdClicked(long caller);
    native void notifyOnAdMobInitialized();

}
