// Stand-in for Google Mobile Ads' InterstitialAd: loads an ad served by the stand-in AdMobAdapter and shows it once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

public class InterstitialAd
{
    // Code of a show that fails because this ad was already shown.
    private static final int ERROR_CODE_AD_REUSED = 1;

    private static AdRequest s_LastRequest = null;

    private final ResponseInfo m_ResponseInfo;
    private FullScreenContentCallback m_FullScreenContentCallback;
    private boolean m_Shown = false;

    private InterstitialAd()
    {
        m_ResponseInfo = new ResponseInfo(AdMobAdapter.class.getName());
    }

    /**
     * Answers on the main looper: onAdLoaded with a new ad, or onAdFailedToLoad with
     * AdRequest.ERROR_CODE_INVALID_REQUEST when the ad unit id is null or empty.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback)
    {
        s_LastRequest = adRequest;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty())
            {
                loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid request: the ad unit id is empty."));
            }
            else
            {
                loadCallback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public ResponseInfo getResponseInfo()
    {
        return m_ResponseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback)
    {
        m_FullScreenContentCallback = callback;
    }

    /**
     * The first show posts showed, then dismissed, each as its own main-looper task. A second
     * show of the same ad posts onAdFailedToShowFullScreenContent instead.
     */
    public void show(Activity activity)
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
        handler.post(() -> {
            if (m_FullScreenContentCallback != null)
            {
                m_FullScreenContentCallback.onAdShowedFullScreenContent();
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

    // Test hook: forget the last request.
    public static void reset()
    {
        s_LastRequest = null;
    }
}
