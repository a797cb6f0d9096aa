/*
 * Keeps the host activity from onCreate and later writes a user's consent answer into Unity Ads
 * metadata.
 */
package com.dravaren.featurepack.applovin.mediations.unity_ads;

import android.app.Activity;
import android.os.Bundle;

import com.dravaren.module.ActivityModule;
import com.unity3d.ads.metadata.MetaData;

public class AppLovinMediationUnityAdsModule extends ActivityModule
{
    private Activity m_Activity;

    @Override
    public void onCreate(Activity activity, Bundle bundle)
    {
        super.onCreate(activity, bundle);

        // Kept so setUserConsent can build its MetaData, so onCreate must run before
        // setUserConsent.
        m_Activity = activity;
    }

    public void setUserConsent(boolean hasUserConsent)
    {
        MetaData consentMetaData = new MetaData(m_Activity);
        // The answer is staged under the "gdpr.consent" key, and the commit on the next line
        // applies it.
        consentMetaData.set("gdpr.consent", hasUserConsent);
        consentMetaData.commit();
    }
}
