package com.dravaren.featurepack;

import com.dravaren.module.IActivityModule;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.dravaren.featurepack";
  public static final String BUILD_TYPE = "release";

  public static final IActivityModule[] MODULES = {
    new com.dravaren.featurepack.facebook.Facebook(),
    new com.dravaren.featurepack.google.GooglePlay(),
    new com.dravaren.featurepack.google.account.GoogleAccount(),
    new com.dravaren.featurepack.updatechecker.UpdateChecker(),
    new com.dravaren.featurepack.firebase.Firebase(),
    new com.dravaren.featurepack.appsflyer.AppsFlyer(),
    new com.dravaren.featurepack.sparkstore.SparkStoreModule(),
    new com.dravaren.featurepack.consentmanagementplatform.ConsentManagementPlatformModule(),
    new com.dravaren.featurepack.advertisements.Advertisements(),
    new com.dravaren.featurepack.admob.admobmodule.AdMobModule(),
    new com.dravaren.featurepack.admob.mediations.meta_audience_network.AdMobMediationMetaAudienceNetworkModule(),
    new com.dravaren.featurepack.admob.mediations.applovin.AdMobMediationAppLovinModule(),
    new com.dravaren.featurepack.admob.mediations.unity_ads.AdMobMediationUnityAdsModule(),
    new com.dravaren.featurepack.applovin.applovinmodule.AppLovinModule(),
    new com.dravaren.featurepack.applovin.mediations.meta_audience_network.AppLovinMediationMetaAudienceNetworkModule(),
    new com.dravaren.featurepack.applovin.mediations.admob.AppLovinMediationAdMobModule(),
    new com.dravaren.featurepack.applovin.mediations.unity_ads.AppLovinMediationUnityAdsModule(),
    new com.dravaren.featurepack.cloudsave.CloudSaveGoogleSignInModule(),
    new com.dravaren.featurepack.applinks.AppLinks(),
    new com.dravaren.featurepack.localnotifications.LocalNotificationsModule()
  };
}
