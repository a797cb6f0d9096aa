// Stand-in for Google Mobile Ads' MobileAds: initializes its one adapter, keeps the global request configuration, opens the ad inspector.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Touches no network or adapter: initialize only posts a status for one adapter to the main
 * looper.
 */
public class MobileAds
{
    private static RequestConfiguration s_RequestConfiguration = new RequestConfiguration.Builder().build();
    private static int s_AdInspectorOpenCount = 0;

    private MobileAds()
    {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener)
    {
        final long startedAt = SystemClock.uptimeMillis();
        new Handler(Looper.getMainLooper()).post(() -> {
            // Latency is the wait until this posted task runs, not a real adapter start-up time.
            final int latency = (int) (SystemClock.uptimeMillis() - startedAt);
            Map<String, AdapterStatus> statuses = new HashMap<>();
            statuses.put(AdMobAdapter.class.getName(), new AdapterStatus()
            {
                @Override
                public String getDescription()
                {
                    return "Ready";
                }

                @Override
                public int getLatency()
                {
                    return latency;
                }
            });
            final Map<String, AdapterStatus> statusMap = Collections.unmodifiableMap(statuses);
            if (listener != null)
            {
                listener.onInitializationComplete(() -> statusMap);
            }
        });
    }

    public static RequestConfiguration getRequestConfiguration()
    {
        return s_RequestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration)
    {
        if (requestConfiguration != null)
        {
            s_RequestConfiguration = requestConfiguration;
        }
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener)
    {
        // No screen appears; each call only bumps this counter, read by getAdInspectorOpenCount.
        s_AdInspectorOpenCount++;
        // The inspector opens and is closed again without error.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null)
            {
                listener.onAdInspectorClosed(null);
            }
        });
    }

    // Test hook: how many times openAdInspector was called since the last reset().
    public static int getAdInspectorOpenCount()
    {
        return s_AdInspectorOpenCount;
    }

    // Test hook: back to the default request configuration and no inspector opened.
    public static void reset()
    {
        s_RequestConfiguration = new RequestConfiguration.Builder().build();
        s_AdInspectorOpenCount = 0;
    }
}
