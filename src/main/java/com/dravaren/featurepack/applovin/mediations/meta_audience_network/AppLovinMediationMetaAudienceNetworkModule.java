/*
 * Forwards a yes/no user consent answer to the Meta Audience Network SDK by setting that SDK's
 * data processing options.
 */
package com.dravaren.featurepack.applovin.mediations.meta_audience_network;

import android.app.Activity;
import android.os.Bundle;

import com.dravaren.module.ActivityModule;
import com.facebook.ads.AdSettings;

public class AppLovinMediationMetaAudienceNetworkModule extends ActivityModule 
{
	@Override
	public void onCreate(Activity activity, Bundle bundle)
	{
		super.onCreate(activity,bundle);
	}

	public void setUserConsent(boolean hasUserConsent)
	{
		// With consent, the options array is empty; without it, only the "LDU" option is passed.
		if (hasUserConsent)
		{
			AdSettings.setDataProcessingOptions(new String[] {});
		}
		else
		{
			AdSettings.setDataProcessingOptions(new String[] {"LDU"});
		}
	}
}
