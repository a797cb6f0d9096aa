// Stand-in for the AppsFlyer SDK's AppsFlyerLib: init keeps the dev key and listener; start reports
// an organic first launch once per install (later starts: is_first_launch false) on the main looper;
// the uid is made once per install and kept in SharedPreferences; events are recorded in order.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib
{
    private static final String TAG = "AppsFlyerLib";
    private static final String PREFS = "appsflyer_standin";
    private static final String KEY_UID = "uid";
    private static final String KEY_LAUNCHED = "launched";

    private static AppsFlyerLib s_Instance;
    private static final List<LoggedEvent> s_Events = new ArrayList<>();

    private String m_DevKey;
    private AppsFlyerConversionListener m_Listener;
    private boolean m_TCFDataCollection;
    private boolean m_DebugLog;
    private String m_CustomerUserId;

    /** One logged event, as a test reads it: the name and the values given (null when none). */
    public static final class LoggedEvent
    {
        private final String m_Name;
        private final Map<String, Object> m_Values;

        LoggedEvent(String name, Map<String, Object> values)
        {
            m_Name = name;
            m_Values = values == null ? null : Collections.unmodifiableMap(new LinkedHashMap<>(values));
        }

        public String getName()
        {
            return m_Name;
        }

        public Map<String, Object> getValues()
        {
            return m_Values;
        }
    }

    private AppsFlyerLib()
    {
    }

    public static synchronized AppsFlyerLib getInstance()
    {
        if (s_Instance == null)
            s_Instance = new AppsFlyerLib();
        return s_Instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context)
    {
        m_DevKey = devKey;
        m_Listener = listener;
        return this;
    }

    public void enableTCFDataCollection(boolean enabled)
    {
        m_TCFDataCollection = enabled;
    }

    public void setDebugLog(boolean enabled)
    {
        m_DebugLog = enabled;
    }

    public void setCustomerUserId(String customerUserId)
    {
        m_CustomerUserId = customerUserId;
    }

    /**
     * Reports the conversion data to the listener on the main looper: the install's first start
     * is an organic first launch, each later start is not a first launch. Without a dev key the
     * listener is told onConversionDataFail and the start does not count.
     */
    public void start(Context context)
    {
        final AppsFlyerConversionListener listener = m_Listener;
        if (m_DevKey == null || m_DevKey.isEmpty())
        {
            if (m_DebugLog)
                Log.d(TAG, "start without a dev key");
            if (listener != null)
            {
                new Handler(Looper.getMainLooper()).post(() -> listener.onConversionDataFail("dev key is missing"));
            }
            return;
        }

        getAppsFlyerUID(context);
        SharedPreferences prefs = prefs(context);
        boolean firstLaunch = !prefs.getBoolean(KEY_LAUNCHED, false);
        if (firstLaunch)
            prefs.edit().putBoolean(KEY_LAUNCHED, true).apply();

        final Map<String, Object> data = new HashMap<>();
        data.put("is_first_launch", firstLaunch);
        data.put("af_status", "Organic");
        if (m_DebugLog)
            Log.d(TAG, "start, conversion data " + data);
        if (listener != null)
        {
            new Handler(Looper.getMainLooper()).post(() -> listener.onConversionDataSuccess(data));
        }
    }

    /** Made on first use and kept for the install. */
    public String getAppsFlyerUID(Context context)
    {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString(KEY_UID, null);
        if (uid == null)
        {
            long random = new SecureRandom().nextLong() & Long.MAX_VALUE;
            uid = System.currentTimeMillis() + "-" + random;
            prefs.edit().putString(KEY_UID, uid).apply();
        }
        return uid;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues)
    {
        if (m_DebugLog)
            Log.d(TAG, "logEvent " + eventName + " " + eventValues);
        synchronized (s_Events)
        {
            s_Events.add(new LoggedEvent(eventName, eventValues));
        }
    }

    private static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---------- Test hooks ----------

    /** The events logged so far, in order. */
    public static List<LoggedEvent> getLoggedEvents()
    {
        synchronized (s_Events)
        {
            return new ArrayList<>(s_Events);
        }
    }

    /** The last value given to setCustomerUserId (null before). */
    public static String getRecordedCustomerUserId()
    {
        return getInstance().m_CustomerUserId;
    }

    /** Forgets the in-memory state (key, listener, settings, events); the install's prefs stay. */
    public static synchronized void reset()
    {
        s_Instance = null;
        synchronized (s_Events)
        {
            s_Events.clear();
        }
    }
}
