/*
 * Keeps the activity from onCreate and passes the user's consent choice straight to AppLovin's
 * privacy settings.
 */
package com.dravaren.featurepack.admob.mediations.applovin;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.dravaren.module.ActivityModule;

public class AdMobMediationAppLovinModule extends ActivityModule
{
    Activity m_Activity;

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        this.m_Activity = activity;
    }

    /**
     * Consent is set globally on the AppLovin SDK.
     */
    public void setUserConsent(boolean hasUserConsent)
    {
        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent);
    }
}
