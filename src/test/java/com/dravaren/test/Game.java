package com.dravaren.test;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravaren.mopa1.gp.BuildConfig;
import com.dravaren.mopa1.gp.UnsolvedActivity;
import com.dravaren.module.IActivityModule;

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
        // A new process builds the modules anew; the test sandbox keeps the classes loaded, so
        // each start builds them again, the feature pack's before the FeaturePack that holds them.
        rebuild(com.dravaren.featurepack.BuildConfig.MODULES);
        rebuild(BuildConfig.MODULES);
        ActivityController<UnsolvedActivity> controller = Robolectric.buildActivity(UnsolvedActivity.class).setup();
        idle();
        return controller;
    }

    private static void rebuild(IActivityModule[] modules)
    {
        for (int i = 0; i < modules.length; i++)
            modules[i] = ReflectionHelpers.callConstructor(modules[i].getClass());
    }

    /**
     * Runs what is due on the main looper.
     */
    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
