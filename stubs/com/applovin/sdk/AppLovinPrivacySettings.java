// Stand-in for the AppLovin SDK's AppLovinPrivacySettings: keeps the user's consent and age
// restriction as they are given; nothing is set until a caller sets it.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings
{
    private static Boolean s_HasUserConsent = null;
    private static Boolean s_IsAgeRestrictedUser = null;

    private AppLovinPrivacySettings()
    {
    }

    public static synchronized void setHasUserConsent(boolean hasUserConsent)
    {
        s_HasUserConsent = hasUserConsent;
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context)
    {
        setHasUserConsent(hasUserConsent);
    }

    public static synchronized void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context)
    {
        s_IsAgeRestrictedUser = isAgeRestrictedUser;
    }

    /**
     * False until consent is given.
     */
    public static synchronized boolean hasUserConsent(Context context)
    {
        return s_HasUserConsent != null && s_HasUserConsent;
    }

    public static synchronized boolean isUserConsentSet(Context context)
    {
        return s_HasUserConsent != null;
    }

    public static synchronized boolean isAgeRestrictedUser(Context context)
    {
        return s_IsAgeRestrictedUser != null && s_IsAgeRestrictedUser;
    }

    public static synchronized boolean isAgeRestrictedUserSet(Context context)
    {
        return s_IsAgeRestrictedUser != null;
    }

    // ***********************************************************************************
    // Test hooks

    /**
     * Forgets both settings (back to "not set").
     */
    public static synchronized void reset()
    {
        s_HasUserConsent = null;
        s_IsAgeRestrictedUser = null;
    }
}
