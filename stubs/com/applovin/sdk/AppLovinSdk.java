// Stand-in for the AppLovin SDK's AppLovinSdk: one SDK per application, with its settings;
// initialize keeps the configuration and completes on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk
{
    private static final String TAG = "AppLovinSdk";

    private static AppLovinSdk s_Instance;

    private final Context m_ApplicationContext;
    private final AppLovinSdkSettings m_Settings = new AppLovinSdkSettings();
    private AppLovinSdkInitializationConfiguration m_InitializationConfiguration;
    private boolean m_Initialized = false;
    private int m_MediationDebuggerShowCount = 0;

    public interface SdkInitializationListener
    {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(Context applicationContext)
    {
        m_ApplicationContext = applicationContext;
    }

    /**
     * The same application gives the same SDK; another application (a new test) gets a fresh one.
     */
    public static synchronized AppLovinSdk getInstance(Context context)
    {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null)
        {
            applicationContext = context;
        }
        if (s_Instance == null || s_Instance.m_ApplicationContext != applicationContext)
        {
            s_Instance = new AppLovinSdk(applicationContext);
        }
        return s_Instance;
    }

    public AppLovinSdkSettings getSettings()
    {
        return m_Settings;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, final SdkInitializationListener listener)
    {
        synchronized (this)
        {
            m_InitializationConfiguration = configuration;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (AppLovinSdk.this)
            {
                m_Initialized = true;
            }
            if (listener != null)
            {
                listener.onSdkInitialized(new AppLovinSdkConfiguration());
            }
        });
    }

    /**
     * True once initialize has completed.
     */
    public synchronized boolean isInitialized()
    {
        return m_Initialized;
    }

    public void showMediationDebugger()
    {
        synchronized (this)
        {
            m_MediationDebuggerShowCount++;
        }
        Log.d(TAG, "Mediation debugger shown");
    }

    // ***********************************************************************************
    // Test hooks

    /**
     * The configuration passed to the last initialize, or null before any.
     */
    public synchronized AppLovinSdkInitializationConfiguration getInitializationConfiguration()
    {
        return m_InitializationConfiguration;
    }

    public synchronized int getMediationDebuggerShowCount()
    {
        return m_MediationDebuggerShowCount;
    }
}
