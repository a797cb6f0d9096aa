/*
 * Checks how ActivityEventDispatcher passes activity callbacks to an array of modules: the order
 * each lifecycle step visits them in, and where a boolean event stops. Recorder modules log "event
 * name" entries into one shared static list. Each test clears the list, runs its calls, and
 * compares the whole list as a single string. The last test swaps a recorder into FeaturePack's
 * own module array inside a live game to see which activity events reach it, then puts the
 * original entry back.
 */
package com.dravaren.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dravaren.featurepack.FeaturePack;
import com.dravaren.featurepack.Utilities;
import com.dravaren.mopa1.gp.UnsolvedActivity;
import com.dravaren.test.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityEventDispatcherTest
{
    /**
     * Static so every Recorder appends to one ordered log; it outlives test instances, which is
     * why clear runs before each test.
     */
    private static final List<String> s_Heard = new ArrayList<>();

    /**
     * Module that logs each callback it gets as the event plus its name, and answers every boolean
     * callback with its fixed consumes flag.
     */
    private static class Recorder extends ActivityModule
    {
        private final String m_Name;
        private final boolean m_Consumes;

        Recorder(String name, boolean consumes)
        {
            m_Name = name;
            m_Consumes = consumes;
        }

        /**
         * Records the event, then returns the flag; the boolean callbacks pass this value back to
         * the dispatcher.
         */
        private boolean hear(String event)
        {
            s_Heard.add(event + " " + m_Name);
            return m_Consumes;
        }

        @Override public void onCreate(Activity activity, Bundle state) { hear("create"); }
        @Override public void onStart() { hear("start"); }
        @Override public void onResume() { hear("resume"); }
        @Override public void onPause() { hear("pause"); }
        @Override public void onStop() { hear("stop"); }
        @Override public void onDestroy() { hear("destroy"); }
        @Override public boolean onActivityResult(int request, int result, Intent data) { return hear("result"); }
        @Override public boolean dispatchKeyEvent(KeyEvent event) { return hear("key"); }
        @Override public boolean dispatchGenericMotionEvent(MotionEvent event) { return hear("motion"); }
        @Override public void onNewIntent(Intent intent) { hear("intent"); }
        @Override public void onRequestPermissionsResult(int request, String[] permissions, int[] results) { hear("permissions"); }
        @Override public void onBackPressed() { hear("back"); }
    }

    @Before
    public void clear()
    {
        s_Heard.clear();
    }

    @Test
    public void lifecycleRunsForwardExceptResumeStopAndDestroy()
    {
        // Two non-consuming modules, a before b, so any reversal is visible in the log.
        ActivityEventDispatcher dispatcher = new ActivityEventDispatcher(new IActivityModule[] {
                new Recorder("a", false), new Recorder("b", false)});

        dispatcher.onCreate(null, null);
        dispatcher.onStart();
        dispatcher.onResume();
        dispatcher.onPause();
        dispatcher.onStop();
        dispatcher.onDestroy();

        // Create, start and pause run in array order, a then b; resume, stop and destroy run in
        // reverse, b then a.
        assertEquals("[create a, create b, start a, start b, resume b, resume a, pause a, pause b, "
                + "stop b, stop a, destroy b, destroy a]", s_Heard.toString());
    }

    @Test
    public void aModuleReturningTrueConsumesTheEvent()
    {
        // Only b consumes, so c sits after the first module that returns true.
        ActivityEventDispatcher dispatcher = new ActivityEventDispatcher(new IActivityModule[] {
                new Recorder("a", false), new Recorder("b", true), new Recorder("c", false)});

        // All three dispatches return true because b consumed them.
        assertTrue(dispatcher.onActivityResult(1, Activity.RESULT_OK, null));
        assertTrue(dispatcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(dispatcher.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 0, 0, 0)));

        // c never appears, so each dispatch stops at the first module returning true; a, which
        // returned false, was still asked first.
        assertEquals("[result a, result b, key a, key b, motion a, motion b]", s_Heard.toString());
    }

    @Test
    public void theActivityHandsEventsToNestedModulesAndFindsThem()
    {
        ActivityController<UnsolvedActivity> game = Game.start();
        UnsolvedActivity activity = game.get();
        // Reads FeaturePack's private module array by reflection; writing into this array changes
        // what the running activity hands events to.
        IActivityModule[] nested = ReflectionHelpers.getField(FeaturePack.getInstance(), "m_Modules");
        IActivityModule last = nested[nested.length - 1];
        // The recorder replaces the last module, so the log shows which activity events reach the
        // end of the array.
        nested[nested.length - 1] = new Recorder("last", false);
        // The finally block restores the real module even if a call throws, so teardown and later
        // lookups see the original array.
        try
        {
            activity.onActivityResult(5, Activity.RESULT_OK, null);
            // The controller delivers the new intent, which should reach the module's onNewIntent.
            game.newIntent(new Intent("open"));
            activity.onRequestPermissionsResult(6, new String[] {"p"}, new int[] {0});
            activity.onBackPressed();
        }
        finally
        {
            nested[nested.length - 1] = last;
        }

        // Each of the four activity events reaches the last module exactly once.
        assertEquals("[result last, intent last, permissions last, back last]", s_Heard.toString());
        // The raw Class cast is needed to call findModuleInstance here. It returns the same
        // Utilities object FeaturePack holds, and null when asked for the ActivityModule base
        // class.
        Object utilities = activity.findModuleInstance((Class) Utilities.class);
        assertTrue(utilities instanceof Utilities);
        assertSame(FeaturePack.getInstance().findInstance(Utilities.class), utilities);
        assertNull(activity.findModuleInstance((Class) ActivityModule.class));
    }
}
