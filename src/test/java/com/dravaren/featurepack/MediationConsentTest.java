/*
 * Robolectric test that each ad-mediation adapter module forwards a consent choice to its
 * network's own privacy setting. For both true and false, it reflectively calls setUserConsent on
 * the AppLovin, Meta Audience Network and Unity Ads modules held by the running FeaturePack. It
 * then reads back each network's recorded state.
 */
package com.dravaren.featurepack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.dravaren.featurepack.admob.mediations.applovin.AdMobMediationAppLovinModule;
import com.dravaren.featurepack.admob.mediations.meta_audience_network.AdMobMediationMetaAudienceNetworkModule;
import com.dravaren.featurepack.admob.mediations.unity_ads.AdMobMediationUnityAdsModule;
import com.dravaren.featurepack.applovin.mediations.meta_audience_network.AppLovinMediationMetaAudienceNetworkModule;
import com.dravaren.featurepack.applovin.mediations.unity_ads.AppLovinMediationUnityAdsModule;
import com.dravaren.test.Game;
import com.facebook.ads.AdSettings;
import com.unity3d.ads.metadata.MetaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MediationConsentTest
{
    private static void consent(Class<?> module, boolean consent)
    {
        // All three networks' recorded settings are cleared before every call, so an earlier
        // module's choice can't satisfy the next assertion.
        AppLovinPrivacySettings.reset();
        AdSettings.reset();
        MetaData.reset();
        // setUserConsent is reached by reflection on the instance FeaturePack holds and takes a
        // primitive boolean.
        ReflectionHelpers.callInstanceMethod(FeaturePack.getInstance().findInstance(module), "setUserConsent", ClassParameter.from(boolean.class, consent));
    }

    @Test
    public void eachMediationModulePassesTheChoiceToItsNetwork()
    {
        Activity activity = Game.start().get();
        // Both values are run, so a module that ignores its argument and always sends one value
        // fails one of the passes.
        for (boolean choice : new boolean[] {true, false})
        {
            consent(AdMobMediationAppLovinModule.class, choice);
            assertTrue(AppLovinPrivacySettings.isUserConsentSet(activity));
            assertEquals(choice, AppLovinPrivacySettings.hasUserConsent(activity));

            for (Class<?> meta : new Class<?>[] {AdMobMediationMetaAudienceNetworkModule.class, AppLovinMediationMetaAudienceNetworkModule.class})
            {
                consent(meta, choice);
                // Consent gives an empty data processing options list; refusal gives the single
                // option "LDU".
                assertArrayEquals(choice ? new String[0] : new String[] {"LDU"}, AdSettings.getDataProcessingOptions());
            }
            for (Class<?> unity : new Class<?>[] {AdMobMediationUnityAdsModule.class, AppLovinMediationUnityAdsModule.class})
            {
                consent(unity, choice);
                // Unity receives the choice as the committed metadata value of "gdpr.consent".
                assertEquals(choice, MetaData.getCommittedValue("gdpr.consent"));
            }
        }
    }
}
