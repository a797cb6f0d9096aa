// Stand-in for Google Mobile Ads' RewardedAd: loads an ad served by the stand-in AdMobAdapter and shows it once, with reward and paid event.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedAd
{
    // Code of a show that fails because this ad was already shown.
    private static final int ERROR_CODE_AD_REUSED = 1;

    private static final String DEFAULT_CURRENCY_CODE = "USD";
    private static final int DEFAULT_PRECISION_TYPE = 3;   // precise
    private static final long DEFAULT_VALUE_MICROS = 10000; // 0.01 of the currency

    private static AdRequest s_LastRequest = null;
    private static String s_CurrencyCode = DEFAULT_CURRENCY_CODE;
    private static int s_PrecisionType = DEFAULT_PRECISION_TYPE;
    private static long s_ValueMicros = DEFAULT_VALUE_MICROS;
    private static boolean s_ClickNextShow = false;

    private final AdValue m_AdValue;
    private final ResponseInfo m_ResponseInfo;
    private FullScreenContentCallback m_FullScreenContentCallback;
    private OnPaidEventListener m_OnPaidEventListener;
    private boolean m_Shown = false;

    private RewardedAd(AdValue adValue)
    {
        m_AdValue = adValue;
        m_ResponseInfo = new ResponseInfo(AdMobAdapter.class.getName());
    }

    /**
     * Answers on the main looper: onAdLoaded with a new ad, or onAdFailedToLoad with
     * AdRequest.ERROR_CODE_INVALID_REQUEST when the ad unit id is null or empty.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback)
    {
        s_LastRequest = adRequest;
        final AdValue adValue = new AdValue(s_PrecisionType, s_CurrencyCode, s_ValueMicros);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty())
            {
                loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid request: the ad unit id is empty."));
            }
            else
            {
                loadCallback.onAdLoaded(new RewardedAd(adValue));
            }
        });
    }

    public ResponseInfo getResponseInfo()
    {
        return m_ResponseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener)
    {
        m_OnPaidEventListener = listener;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback)
    {
        m_FullScreenContentCallback = callback;
    }

    /**
     * The first show posts, each as its own main-looper task in this order: showed, clicked (only
     * after clickNextShow()), user earned reward, paid event, dismissed. A second show of the same
     * ad posts onAdFailedToShowFullScreenContent instead.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        if (m_Shown)
        {
            handler.post(() -> {
                if (m_FullScreenContentCallback != null)
                {
                    m_FullScreenContentCallback.onAdFailedToShowFullScreenContent(new AdError(ERROR_CODE_AD_REUSED, "The ad has already been shown."));
                }
            });
            return;
        }
        m_Shown = true;
        final boolean clicked = s_ClickNextShow;
        s_ClickNextShow = false;

        handler.post(() -> {
            if (m_FullScreenContentCallback != null)
            {
                m_FullScreenContentCallback.onAdShowedFullScreenContent();
            }
        });
        if (clicked)
        {
            handler.post(() -> {
                if (m_FullScreenContentCallback != null)
                {
                    m_FullScreenContentCallback.onAdClicked();
                }
            });
        }
        handler.post(() -> {
            if (rewardListener != null)
            {
                rewardListener.onUserEarnedReward(new RewardItem()
                {
                });
            }
        });
        handler.post(() -> {
            if (m_OnPaidEventListener != null)
            {
                m_OnPaidEventListener.onPaidEvent(m_AdValue);
            }
        });
        handler.post(() -> {
            if (m_FullScreenContentCallback != null)
            {
                m_FullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }

    // Test hook: the AdRequest given to the latest load(), or null since reset().
    public static AdRequest getLastRequest()
    {
        return s_LastRequest;
    }

    // Test hook: the revenue reported by the paid event of ads loaded from now on.
    public static void setAdValue(String currencyCode, int precisionType, long valueMicros)
    {
        s_CurrencyCode = currencyCode;
        s_PrecisionType = precisionType;
        s_ValueMicros = valueMicros;
    }

    // Test hook: the user taps the ad during the next show (onAdClicked right after showed).
    public static void clickNextShow()
    {
        s_ClickNextShow = true;
    }

    // Test hook: no last request, default ad value (USD, precision 3, 10000 micros), no click.
    public static void reset()
    {
        s_LastRequest = null;
        s_CurrencyCode = DEFAULT_CURRENCY_CODE;
        s_PrecisionType = DEFAULT_PRECISION_TYPE;
        s_ValueMicros = DEFAULT_VALUE_MICROS;
        s_ClickNextShow = false;
    }
}
