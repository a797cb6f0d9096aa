package com.dravaren.featurepack.admob.mediations.meta_audience_network;

import android.app.Activity;
import android.os.Bundle;

import com.dravaren.module.ActivityModule;
import com.facebook.ads.AdSettings;

public class AdMobMediationMetaAudienceNetworkModule extends ActivityModule
{
	// ***********************************************************************************
    // ActivityModulePart Implementation

    @Override
    public void onCreate(Activity p_Activity, Bundle p_SaveInstanceState)
    {
        super.onCreate(p_Activity, p_SaveInstanceState);
    }

    // ***********************************************************************************
    // General

    /**
     * Enables or disables Limited Data Use.
     *
     * @param p_IsConsent Indicates whether the user has given consent.
     */
    public void setUserConsent(boolean p_IsConsent)
    {
        // An empty array clears the data processing options when consent is given, and "LDU" turns
        // Limited Data Use on when it is withheld.
        AdSettings.setDataProcessingOptions(p_IsConsent ? new String[]{} : new String[]{ "LDU" });
    }
}
