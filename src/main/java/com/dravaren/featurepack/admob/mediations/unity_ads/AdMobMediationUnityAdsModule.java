/*
 * Forwards a consent choice to Unity Ads by writing a "gdpr.consent" metadata entry and committing
 * it, using the activity captured when the module is created.
 */
package com.dravaren.featurepack.admob.mediations.unity_ads;

import android.app.Activity;
import android.os.Bundle;

import com.dravaren.module.ActivityModule;
import com.unity3d.ads.metadata.MetaData;

public class AdMobMediationUnityAdsModule extends ActivityModule
{
    // ***********************************************************************************
    // Members

    private Activity m_Activity;

    // ***********************************************************************************
    // ActivityModulePart Implementation

    @Override
    public void onCreate(Activity p_Activity, Bundle p_SaveInstanceState)
    {
        super.onCreate(p_Activity, p_SaveInstanceState);

        // Kept so setUserConsent can build its MetaData later; that call relies on onCreate having
        // run first, otherwise it passes a null activity.
        m_Activity = p_Activity;
    }

    // ***********************************************************************************
    // General

    public void setUserConsent(boolean isConsent)
    {
        MetaData unityAdsConsentMetaData = new MetaData(m_Activity);
        unityAdsConsentMetaData.set("gdpr.consent", isConsent);
        unityAdsConsentMetaData.commit();
    }
}
