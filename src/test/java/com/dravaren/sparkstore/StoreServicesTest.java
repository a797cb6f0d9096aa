/*
 * Checks two store services the game starts with: the in-app review flow, through a shadowed
 * GoogleInAppReview, and the update check, through an AppUpdateManager whose offered version the
 * test sets. What the engine was told is read back from Engine.
 */
package com.dravaren.sparkstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dravaren.featurepack.FeaturePack;
import com.dravaren.featurepack.updatechecker.UpdateChecker;
import com.dravaren.sparkstore.google.inappreview.GoogleInAppReview;
import com.dravaren.test.Engine;
import com.dravaren.test.Game;
import com.dravaren.test.ShadowGoogleInAppReview;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.review.ReviewManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleInAppReview.class)
public class StoreServicesTest
{
    /**
     * The offered version code outlives a single test. It is cleared before and after each test so
     * the update check never sees a stale offer.
     */
    @Before
    @After
    public void clearUpdateOffer()
    {
        AppUpdateManager.clearOfferedVersionCode();
    }

    @Test
    public void showRateAppReportsRateSucceededOrAFailedRequest()
    {
        Game.start();
        GoogleInAppReview review = (GoogleInAppReview) SparkStore.getInstance().getGoogleInAppReview();
        review.showRateApp();
        Game.idle();
        // Game.start resets the Engine record, so this count covers this request alone.
        assertEquals(1, Engine.calls("notifyRateSuceeded").size());

        // Only the next request fails, so the success count stays at one.
        ReviewManager.failNextRequest();
        review.showRateApp();
        Game.idle();
        assertEquals(1, Engine.calls("notifyRateFailed").size());
        assertEquals(1, Engine.calls("notifyRateSuceeded").size());
    }

    @Test
    public void updateCheckFindsAnUpdateOnlyWhenAHigherVersionIsOffered() throws Exception
    {
        Activity activity = Game.start().get();
        UpdateChecker checker = (UpdateChecker) FeaturePack.getInstance().findInstance(UpdateChecker.class);
        assertTrue(checker.wasUpdateChecked());
        assertFalse(checker.isUpdateAvailable());

        // Offers the installed version code plus one.
        AppUpdateManager.offerVersionCode(activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), 0).getLongVersionCode() + 1);
        // The check runs at start, so the game is started again. The rebuilt modules hold a new
        // UpdateChecker, which is why it is looked up again.
        Game.start();
        assertTrue(((UpdateChecker) FeaturePack.getInstance().findInstance(UpdateChecker.class)).isUpdateAvailable());
    }
}
