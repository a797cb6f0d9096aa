/*
 * Starts the game activity under the ShadowKernel shadow and checks what startup builds. The
 * Kernel singleton holds the activity, the asset pack, AppsFlyer and Utilities modules exist, and
 * the splash dialog is showing. Destroying the activity reaches the engine once and clears the
 * singleton.
 */
package com.dravaren.mopa1.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dravaren.featurepack.FeaturePack;
import com.dravaren.featurepack.Utilities;
import com.dravaren.featurepack.appsflyer.AppsFlyer;
import com.dravaren.playassetdelivery.PlayAssetDeliveryModule;
import com.dravaren.spark.kernel.Kernel;
import com.dravaren.test.Engine;
import com.dravaren.test.Game;
import com.dravaren.test.ShadowKernel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowKernel.class)
public class UnsolvedActivityTest
{
    @Test
    public void startsWithEveryModuleAndTheSplashScreenThenDestroyReachesTheModules()
    {
        ActivityController<UnsolvedActivity> game = Game.start();
        UnsolvedActivity activity = game.get();

        Kernel kernel = Kernel.getInstance();
        assertSame(activity, kernel.getMainActivity());
        // The raw Class cast lets findModuleInstance take the module class.
        assertNotNull(activity.findModuleInstance((Class) PlayAssetDeliveryModule.class));
        assertNotNull(FeaturePack.getInstance().findInstance(AppsFlyer.class));
        assertNotNull(FeaturePack.getInstance().findInstance(Utilities.class));
        // Two calls return the same object, so the splash screen is built once and reused.
        assertSame(kernel.getSplashScreen(), kernel.getSplashScreen());

        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // The shown dialog contains the splashscreen view from the kernel's resources.
        assertNotNull(splash.findViewById(com.dravaren.spark.kernel.R.id.splashscreen));

        game.pause().stop().destroy();
        // Across pause, stop and destroy, nativeOnDestroy is recorded exactly once, and
        // getInstance is null afterwards.
        assertEquals(1, Engine.calls("nativeOnDestroy").size());
        assertNull(Kernel.getInstance());
    }
}
