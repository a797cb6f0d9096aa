package com.dravaren.featurepack.applovin;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.dravaren.module.ActivityModule;

/* AppLovin Module */
public class AppLovinModule extends ActivityModule
{

    //!@ This will be the reference to the main activity. 
    Activity m_Activity;
 
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        m_Activity = activity;
    }
    
    //!@ Tell the AppLovin SDK whether the user has given consent. 
    public void setUserConsent(boolean inAllow ) {
        // The activity is used as the context, so this must only be called after onCreate has set
        // m_Activity.
        AppLovinPrivacySettings.setHasUserConsent(inAllow, m_Activity);
    }


    /**
     * This needs m_Activity too, so it can only run after onCreate.
     */
    public void setUserAgeRestricted(boolean inAgeRestricted) {
        AppLovinPrivacySettings.setIsAgeRestrictedUser(inAgeRestricted, m_Activity);
    }

}
