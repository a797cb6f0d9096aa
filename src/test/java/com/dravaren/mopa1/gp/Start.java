/*
 * main runs the nested Host class through JUnit, prints each failure's stack trace and turns the
 * outcome into exit status 0 or 1. Host.run builds the activity through its full setup and drains
 * the main looper. It then prints the activity's view tree and the latest dialog's tree, and
 * finally tears the activity down.
 */
package com.dravaren.mopa1.gp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the game with Robolectric as the Android host: UnsolvedActivity goes through create,
 * start and resume, what is on screen is printed, then it is paused, stopped and destroyed.
 */
public final class Start
{
    public static void main(String[] args)
    {
        // Running Host through JUnitCore is what applies its RobolectricTestRunner, which supplies
        // the Android classes; calling run directly would have no sandbox.
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Robolectric leaves its sandbox threads running, so the host ends the process itself.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host
    {
        @Test
        public void run()
        {
            // setup drives the activity through create, start and resume in one call.
            ActivityController<UnsolvedActivity> controller = Robolectric.buildActivity(UnsolvedActivity.class).setup();
            // Draining the main looper lets work posted during startup, such as showing the splash
            // dialog, run before anything is printed.
            shadowOf(Looper.getMainLooper()).idle();

            UnsolvedActivity activity = controller.get();
            System.out.println("Running: " + activity.getComponentName().flattenToShortString()
                    + ", resumed " + !activity.isFinishing());
            print(activity.getWindow().getDecorView(), "  ");

            // The latest dialog may be null if none was shown, hence the guard before printing its
            // tree.
            Dialog splash = ShadowDialog.getLatestDialog();
            System.out.println("Dialog: splash screen, showing " + (splash != null && splash.isShowing()));
            if (splash != null)
                print(splash.getWindow().getDecorView(), "  ");

            // Teardown follows the lifecycle order; destroy is reported only after pause and stop.
            controller.pause().stop().destroy();
            System.out.println("Stopped: destroyed " + activity.isDestroyed());
        }

        /**
         * Prints one line per view, depth first, indenting each level two more spaces and adding
         * the resource entry name for views with an id.
         */
        private static void print(View view, String indent)
        {
            String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
            System.out.println(indent + view.getClass().getSimpleName() + id);
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
