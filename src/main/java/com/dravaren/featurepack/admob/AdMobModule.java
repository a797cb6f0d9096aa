/*
 * Wraps the Google Mobile Ads SDK for a native host. It initializes MobileAds, loads and shows
 * interstitial and rewarded ads, and reports each outcome through native notify methods keyed by a
 * caller handle. Every SDK call is posted to a Handler on the activity's main looper. The age,
 * personalization and build settings are held in fields and applied in GetAdRequest on each load.
 * Interstitials are handed to native code as objects and passed back into ShowInterstitial, while
 * a single rewarded ad is held in a field that the load and show callbacks replace or clear.
 */
package com.dravaren.featurepack.admob;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.dravaren.module.ActivityModule;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

/**
 * onCreate must run before any other method, because every load, show and Handler uses m_Activity
 * and its main looper.
 */
public class AdMobModule extends ActivityModule {
    private Activity m_Activity;
    private String TAG = "AdMobModule";

    //!@ If this is false, the current device is registered as a test device on each ad request.
    private boolean m_IsReleaseBuild = false;

    /**
     * When true, GetAdRequest tags requests for child-directed treatment; set through SetUnderAge.
     */
    private boolean m_IsUnderAge = false;

    //!@ Whether ads may be personalized for the user. 
    private boolean m_IsPersonalized = true;

    //!@ Set to true once MobileAds has finished initializing.
    private boolean m_IsInitialized = false;

    //!@ Network extras asking for non-personalized ads.
    private Bundle m_Extras = null;

    //!@ Reward Ad features. 
    private RewardedAd m_RewardedAd;
    /**
     * Read by the posted load task when it runs, not when LoadRewarded is called, so two
     * LoadRewarded calls made before either task runs both load the second id.
     */
    private String m_RewardedId;
    /**
     * The callbacks read this field when they fire, so a later LoadRewarded or ShowRewarded
     * redirects notifications from earlier loads and shows to the newest caller.
     */
    private long m_RewardedCaller;

    private RequestConfiguration m_RequestConfiguration;

    /**
     * Carries per-call state as fields that the anonymous subclasses in LoadInterstitial and
     * ShowInterstitial read in run(); the base run() does nothing. Each call makes its own
     * instance, so overlapping interstitial requests keep separate ids and callers.
     */
    public class IntersttitialRunnable implements Runnable {
        public long m_InterstitialCaller;
        public InterstitialAd m_CastedInterstitialAd;
        public String m_InterstitialId;
        public void run() {}
        public void SetInterstitialId(String inId) { m_InterstitialId = inId; }
        public void SetInterstitialAd(InterstitialAd inInterstitial){ m_CastedInterstitialAd = inInterstitial; }
        public void SetInterstitialCaller(long inCaller) { m_InterstitialCaller = inCaller; }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        m_Activity = activity;
    } 

    @Override
    public void onDestroy() {
       super.onDestroy();
       // Called after the parent's teardown so the native side learns the module is gone.
       notifyOnDestroy();
    } 
    
    /**
     * Initialize the admob module request a flag indicate the status of the build.
     * 
     * @param inReleaseType The common release type, debug or release.
     */
    public void InitializeAdMob(boolean inReleaseType) {
        // Read by GetAdRequest on every later request, not only during initialization.
        m_IsReleaseBuild = inReleaseType;    
        // m_IsInitialized flips only inside the completion callback, so a check made right after
        // InitializeAdMob returns can still see false.
        Runnable task = new Runnable() {
            public void run() {
                MobileAds.initialize(m_Activity,
                    new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            m_IsInitialized = true;
                            notifyOnAdMobInitialized();
                        }
                }); 
            }
        };
        // The post is asynchronous, so this method returns before MobileAds.initialize has even
        // started.
        android.os.Handler adMobHandler = new android.os.Handler(m_Activity.getMainLooper());
        adMobHandler.post(task);
    }

    //!@ Simple call to know if Admob is initialized or not.
    public boolean m_IsInitialized() {
        return m_IsInitialized; 
    }

    /**
     * Used to set the rule for user age restriction.
     * 
     * @param inUnderAge Define if user is recognwise as under age or 
     * not, by default set to false. 
     */
    public void SetUnderAge(boolean inUnderAge) {
        m_IsUnderAge = inUnderAge;
    }

    /**
     * Used to set whether ads may be personalized or not.
     * 
     * @param inPersonalized Default set to true; when false, non-personalized
     * ads are requested.  
     */
    public void SetPersonalized(boolean inPersonalized) {
        m_IsPersonalized = inPersonalized;
        // Example: SetPersonalized(false) creates a bundle holding npa=1, and a second false call
        // reuses that bundle; SetPersonalized(true) then drops it, so GetAdRequest adds no extras.
        if(!m_IsPersonalized) {
            if(m_Extras == null) {
                m_Extras = new Bundle();
            } 
            m_Extras.putString("npa", "1");
        } else {
            if(m_Extras != null) {
                m_Extras = null; 
            }
        }
    }

    public void LoadInterstitial(String inInterstitialId, long inInterstitialCaller) {
        final IntersttitialRunnable runnable = new IntersttitialRunnable(){
            public void run() {
                // m_InterstitialId and m_InterstitialCaller are this runnable's own fields, filled
                // in by the setters below before the post.
                InterstitialAd.load(m_Activity, m_InterstitialId, GetAdRequest(), 
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The loaded ad is not kept here; native code receives it as an Object and
                        // must pass it back to ShowInterstitial.
                        notifyInterstitialOnLoaded(m_InterstitialCaller, interstitialAd);
                    }    

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        notifyAdOnLoadFailed(m_InterstitialCaller, loadAdError.getCode(), loadAdError.getMessage());
                    }
                });
            };
        };
        // Both setters run before the post, so run() always sees the id and caller of this call.
        runnable.SetInterstitialId(inInterstitialId);
        runnable.SetInterstitialCaller(inInterstitialCaller);
        android.os.Handler adMobHandler = new android.os.Handler(m_Activity.getMainLooper());
        adMobHandler.post(runnable);
    }

    public boolean ShowInterstitial(long inInterstitialCaller, Object inInterstitial) {
        // A null argument skips the post and returns false; an object of another type makes this
        // cast throw ClassCastException.
        InterstitialAd interstitialAd = (InterstitialAd)inInterstitial;
        if(interstitialAd != null) {
            final IntersttitialRunnable runnable = new IntersttitialRunnable() {
                public void run() {
                    if(m_CastedInterstitialAd != null) {
                        m_CastedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                m_CastedInterstitialAd = null;
                                notifyAdOnAdPresentationEnd(m_InterstitialCaller, false);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                notifyAdOnFailed(m_InterstitialCaller, adError.getCode(), adError.getMessage());
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // The response info is read before the reference is cleared on the
                                // next line; its mediation adapter class name is what native code
                                // receives as the mediator name.
                                ResponseInfo responseInfo = m_CastedInterstitialAd.getResponseInfo();
                                String adMediatorName = responseInfo.getMediationAdapterClassName();
                                m_CastedInterstitialAd = null;
                                notifyAdOnAdPresentationStart(m_InterstitialCaller, false, adMediatorName);
                            }
                        });
                        // The full-screen callback is attached before show, so the start, fail and
                        // end events all reach native code.
                        m_CastedInterstitialAd.show(m_Activity);
                    }
                }
            };
            runnable.SetInterstitialAd(interstitialAd);
            runnable.SetInterstitialCaller(inInterstitialCaller);
            android.os.Handler adMobHandler = new android.os.Handler(m_Activity.getMainLooper());
            adMobHandler.post(runnable);
            // True means only that the show was posted; whether the ad appeared arrives later
            // through the notify callbacks.
            return true;
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.");
        }
        return false;
    }

    public void LoadRewarded(String inRewardedId, long inRewardedCaller) {
        m_RewardedId = inRewardedId;
        m_RewardedCaller = inRewardedCaller;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                RewardedAd.load(m_Activity, m_RewardedId, GetAdRequest(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.getMessage());
                        // A failed load also discards any rewarded ad loaded earlier.
                        m_RewardedAd = null;
                        notifyAdOnLoadFailed(m_RewardedCaller, loadAdError.getCode(), loadAdError.getMessage());
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        // Replaces any earlier loaded ad, so only the newest load can be shown.
                        m_RewardedAd = rewardedAd;
                        Log.d(TAG, "onAdLoaded");
                        // The paid listener is attached before notifyAdOnLoaded, so revenue from a
                        // show is never missed. Values arrive in micros; for example, 0.0125 in
                        // the currency code is 12500.
                        m_RewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                               String currencyCode = adValue.getCurrencyCode();
                               int precision = adValue.getPrecisionType();
                               long ammount = adValue.getValueMicros();
                               notifyOnPaidEvent(m_RewardedCaller, true, currencyCode, precision, ammount);
                            }
                       });
                        notifyAdOnLoaded(m_RewardedCaller);
                    }
                });
            }
        };
        android.os.Handler adMobHandler = new android.os.Handler(m_Activity.getMainLooper());
        adMobHandler.post(task);
    }

    private boolean ShowRewarded(long inRewardedCaller) {
        // Set before the null check, so even a failed show makes this caller the target of later
        // rewarded notifications.
        m_RewardedCaller = inRewardedCaller;
        if (m_RewardedAd != null) {
            // The ad checked here is the one shown, even if a failed load clears the field first.
            final RewardedAd rewardedAd = m_RewardedAd;
            // Attached on the calling thread before the show task is posted, so it is in place
            // when the ad opens.
            m_RewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                @Override
                public void onAdShowedFullScreenContent() {
                    // After this, m_RewardedAd stays null until the next successful LoadRewarded.
                    ResponseInfo responseInfo = rewardedAd.getResponseInfo();
                    String adMediatorName = responseInfo.getMediationAdapterClassName();
                    m_RewardedAd = null;
                    notifyAdOnAdPresentationStart(m_RewardedCaller, true, adMediatorName);
                }

                //!@ Notify the rewarded reward failed during the presentation.
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // The field is not cleared here, so after a show failure the same ad stays
                    // available to a later ShowRewarded.
                    notifyAdOnFailed(m_RewardedCaller, adError.getCode(), adError.getMessage());
                }

                //!@ Make the rewarded instance null on exit of the context. 
                @Override
                public void onAdDismissedFullScreenContent() {
                    m_RewardedAd = null;
                    notifyAdOnAdPresentationEnd(m_RewardedCaller, true);
                }
            });

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Shows the captured local ad rather than the field, which a load callback may
                    // have changed by the time this task runs.
                    rewardedAd.show(m_Activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        // Sent separately from presentation end; the user can be rewarded and then
                        // dismiss the ad.
                        notifyAdOnReward(m_RewardedCaller);
                    }
                });
                }
            };
            android.os.Handler adMobHandler = new android.os.Handler(m_Activity.getMainLooper());
            adMobHandler.post(task);
            return true;
        }
        Log.d(TAG, "The rewarded ad wasn't ready yet.");
        return false;
    }

    /**
     * Create an ads request after verifying if the user is under age or not,
     * and update the global request configuration.  
     * 
     * @return The built ad request.
     */
    private AdRequest GetAdRequest() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Starts from the current global configuration so that settings made elsewhere are kept;
        // setRequestConfiguration below replaces the global one, which affects every later
        // request.
        RequestConfiguration.Builder configBuilder =  MobileAds.getRequestConfiguration().toBuilder();
        // Every request sets the global child-directed tag: true for an under-age user, else
        // unspecified.
        configBuilder.setTagForChildDirectedTreatment(m_IsUnderAge ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED);

        // The npa extras bundle goes with every request while SetPersonalized(false) holds.
        if(m_Extras != null) {
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, m_Extras);
        }

        // For non-release builds, the hashed id of this device is registered as a test device on
        // each request.
        if(!m_IsReleaseBuild ) {
            configBuilder.setTestDeviceIds(Arrays.asList(GetAdmobDeviceId()));
        }
        MobileAds.setRequestConfiguration(configBuilder.build());
        return adRequestBuilder.build();
    }

    /**
     * @return String for Admob test device Id on the device. 
     */
    private String GetAdmobDeviceId() {
        // The ANDROID_ID is hashed and uppercased with Locale.US, so the device locale cannot
        // change the case conversion.
        String deviceID = Settings.Secure.getString(m_Activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Md5(deviceID).toUpperCase(Locale.US);
    }
    
    /**
     * @param inStr A given string that we need to convert into md5
     * @return The converted str to md5. 
     */
    private String Md5(String inStr) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            messageDigest.update(inStr.getBytes());
            byte[] digest = messageDigest.digest();
            StringBuffer hashtext = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // The & 0xff mask maps a signed byte into 0..255. For example, byte -1 becomes 255
                // and then "ff", while byte 10 becomes "a" and is padded to "0a". A 16-byte digest
                // therefore gives 32 hex characters.
                String hex = Integer.toHexString(digest[i] & 0xff);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hashtext.append(hex);
            }
            return hashtext.toString();
        } catch (NoSuchAlgorithmException e) {
               return "";
        }
    }

    /**
     * The native side implements these methods. inCaller is the handle that native code passed
     * into the load or show call, returned to it unchanged so it can route the event; inIsRewarded
     * tells the two ad kinds apart.
     */
    native void notifyAdOnAdPresentationEnd(long inCaller, boolean inIsRewarded);
    native void notifyAdOnAdPresentationStart(long inCaller, boolean inIsRewarded, String inMediatorName);
    native void notifyAdOnFailed(long inCaller, int inCode, String inReason);
    
    /**
     * Hands the loaded InterstitialAd to native code as an Object, for a later ShowInterstitial.
     */
    native void notifyInterstitialOnLoaded(long inCaller, Object inInterstitial);
    native void notifyAdOnLoadFailed(long inCaller, int inCode, String inReason);
    native void notifyAdOnLoaded(long inCaller);
    native void notifyAdOnReward(long inCaller);
    /**
     * inValueMicros is the paid amount in micros of inCurrencyCode, and inPrecisionType is the
     * SDK's precision constant for that value.
     */
    native void notifyOnPaidEvent(long inCaller, boolean inIsRewarded, String inCurrencyCode, int inPrecisionType, long inValueMicros);

    /**
     * Fired from the MobileAds initialization callback, after m_IsInitialized has been set to
     * true.
     */
    native void notifyOnAdMobInitialized();
    native void notifyOnDestroy();
}
