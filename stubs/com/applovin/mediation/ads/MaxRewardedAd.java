// Stand-in for AppLovin MAX's MaxRewardedAd: one rewarded ad per ad unit id; loads fill from the
// stand-in's own network unless the ad unit id is empty; a show runs displayed, revenue paid,
// rewarded and hidden. Every event arrives on the main looper.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd
{
    private static final String TAG = "MaxRewardedAd";

    private static final String NETWORK_NAME = "AppLovin";
    private static final String WATERFALL_NAME = "Default Waterfall";
    private static final String WATERFALL_TEST_NAME = "Control";
    /**
     * Every reward in this stub has this fixed label and amount, but the real SDK takes the reward
     * from the ad unit's settings.
     */
    private static final String REWARD_LABEL = "reward";
    private static final int REWARD_AMOUNT = 1;

    private static final int ERROR_INVALID_AD_UNIT_ID = 400;
    private static final int ERROR_AD_NOT_READY = 404;

    private static final Map<String, MaxRewardedAd> s_Instances = new HashMap<>();
    /**
     * Every ad loaded here carries this revenue until setRevenue changes it, but the real SDK
     * reports each impression's own revenue.
     */
    private static double s_Revenue = 0.0125;
    private static String s_RevenuePrecision = "estimated";
    private static boolean s_ClickNextShow = false;

    private final String m_AdUnitId;
    private MaxRewardedAdListener m_Listener;
    private MaxAdRevenueListener m_RevenueListener;
    private MaxAd m_LoadedAd;

    private MaxRewardedAd(String adUnitId)
    {
        m_AdUnitId = adUnitId;
    }

    /**
     * The same ad unit id always gives the same instance.
     */
    public static synchronized MaxRewardedAd getInstance(String adUnitId)
    {
        MaxRewardedAd ad = s_Instances.get(adUnitId);
        if (ad == null)
        {
            ad = new MaxRewardedAd(adUnitId);
            s_Instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener)
    {
        m_Listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener)
    {
        m_RevenueListener = listener;
    }

    public void loadAd()
    {
        if (m_AdUnitId == null || m_AdUnitId.isEmpty())
        {
            final MaxError error = new MaxError(ERROR_INVALID_AD_UNIT_ID, "Invalid ad unit id: the ad unit id is empty", null);
            post(() -> {
                synchronized (MaxRewardedAd.this)
                {
                    m_LoadedAd = null;
                }
                if (m_Listener != null)
                {
                    m_Listener.onAdLoadFailed(m_AdUnitId, error);
                }
            });
            return;
        }

        final MaxAd ad;
        synchronized (MaxRewardedAd.class)
        {
            ad = new MaxAd(m_AdUnitId, NETWORK_NAME, new MaxAdWaterfallInfo(WATERFALL_NAME, WATERFALL_TEST_NAME),
                    s_Revenue, s_RevenuePrecision);
        }
        post(() -> {
            synchronized (MaxRewardedAd.this)
            {
                m_LoadedAd = ad;
            }
            if (m_Listener != null)
            {
                m_Listener.onAdLoaded(ad);
            }
        });
    }

    /**
     * True once a load has delivered its ad and until that ad is shown.
     */
    public synchronized boolean isReady()
    {
        return m_LoadedAd != null;
    }

    /**
     * This stub ignores the activity and puts nothing on screen, but the real SDK presents the ad
     * in that activity.
     */
    public void showAd(String placement, Activity activity)
    {
        final MaxAd ad;
        synchronized (this)
        {
            ad = m_LoadedAd;
            m_LoadedAd = null;
        }
        if (ad == null)
        {
            final MaxError error = new MaxError(ERROR_AD_NOT_READY, "No loaded ad to show", null);
            post(() -> {
                if (m_Listener != null)
                {
                    m_Listener.onAdDisplayFailed(null, error);
                }
            });
            return;
        }

        final boolean clicked;
        synchronized (MaxRewardedAd.class)
        {
            clicked = s_ClickNextShow;
            s_ClickNextShow = false;
        }
        Log.d(TAG, "showAd: ad unit " + m_AdUnitId + ", placement " + placement);

        post(() -> {
            if (m_Listener != null)
            {
                m_Listener.onAdDisplayed(ad);
            }
        });
        post(() -> {
            if (m_RevenueListener != null)
            {
                m_RevenueListener.onAdRevenuePaid(ad);
            }
        });
        if (clicked)
        {
            post(() -> {
                if (m_Listener != null)
                {
                    m_Listener.onAdClicked(ad);
                }
            });
        }
        post(() -> {
            if (m_Listener != null)
            {
                m_Listener.onUserRewarded(ad, new MaxReward(REWARD_LABEL, REWARD_AMOUNT));
            }
        });
        post(() -> {
            if (m_Listener != null)
            {
                m_Listener.onAdHidden(ad);
            }
        });
    }

    private static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ***********************************************************************************
    // Test hooks

    /**
     * Ads loaded after this call carry this revenue (US dollars) and precision
     * ("estimated", "publisher_defined", "exact" or anything else).
     */
    public static synchronized void setRevenue(double revenue, String precision)
    {
        s_Revenue = revenue;
        s_RevenuePrecision = precision;
    }

    /**
     * The user clicks the next ad shown: onAdClicked runs after onAdDisplayed.
     */
    public static synchronized void clickNextShow()
    {
        s_ClickNextShow = true;
    }
}
