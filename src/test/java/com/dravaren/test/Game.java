package com.dravaren.test;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravaren.mopa1.gp.BuildConfig;
import com.dravaren.mopa1.gp.UnsolvedActivity;
import com.dravaren.spark.kernel.Kernel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game as Android does: UnsolvedActivity through create, start and resume.
 */
public final class Game
{
    private Game() {}

    public static ActivityController<UnsolvedActivity> start()
    {
        Engine.reset();
        // A new process would build BuildConfig.MODULES anew; the test sandbox keeps one set, so
        // the Kernel instance that an earlier test's onDestroy cleared is put back first.
        ReflectionHelpers.setStaticField(Kernel.class, "m_Instance", BuildConfig.MODULES[0]);
        ActivityController<UnsolvedActivity> controller = Robolectric.buildActivity(UnsolvedActivity.class).setup();
        idle();
        return controller;
    }

    /**
     * Runs what is due on the main looper.
     */
    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
