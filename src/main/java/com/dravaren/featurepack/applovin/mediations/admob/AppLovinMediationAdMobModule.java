/*
 * Registers an activity module for the AdMob mediation adapter; its onCreate only runs the base
 * ActivityModule behavior.
 */
package com.dravaren.featurepack.applovin.mediations.admob;

import android.app.Activity;
import android.os.Bundle;

import com.dravaren.module.ActivityModule;

public class AppLovinMediationAdMobModule extends ActivityModule
{
    @Override
    public void onCreate(Activity activity, Bundle bundle)
    {
        super.onCreate(activity, bundle);
    }
}
