// Stand-in for the Facebook SDK's FacebookSdk: keeps the settings and whether fullyInitialize ran.
package com.facebook;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;

public final class FacebookSdk
{
    private static boolean s_AutoInitEnabled = true;
    private static boolean s_AutoLogAppEventsEnabled = true;
    private static boolean s_AdvertiserIDCollectionEnabled = true;
    private static boolean s_Initialized;

    private FacebookSdk()
    {
    }

    public static synchronized void setAutoInitEnabled(boolean enabled)
    {
        s_AutoInitEnabled = enabled;
    }

    public static synchronized void setAutoLogAppEventsEnabled(boolean enabled)
    {
        s_AutoLogAppEventsEnabled = enabled;
    }

    public static synchronized void setAdvertiserIDCollectionEnabled(boolean enabled)
    {
        s_AdvertiserIDCollectionEnabled = enabled;
    }

    public static synchronized void fullyInitialize()
    {
        s_Initialized = true;
    }

    // ---------- Test hooks ----------

    public static synchronized boolean isInitialized()
    {
        return s_Initialized;
    }

    /**
     * Back to a fresh process: settings at their defaults, not initialised, no current token or
     * profile, no trackers, nothing pending or set for login and share.
     */
    public static synchronized void reset()
    {
        s_AutoInitEnabled = true;
        s_AutoLogAppEventsEnabled = true;
        s_AdvertiserIDCollectionEnabled = true;
        s_Initialized = false;
        AccessToken.reset();
        Profile.reset();
        LoginManager.reset();
        ShareDialog.reset();
    }
}
