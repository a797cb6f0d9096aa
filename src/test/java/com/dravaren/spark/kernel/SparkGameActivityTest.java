/*
 * Checks how the game activity sets up its window and how key events reach the engine under
 * Robolectric. Each test starts the game with Game.start, then drives it with key events, with the
 * back callback read by reflection and with the simulated clock. What the engine heard is counted
 * from the lines logged under the GameActivity tag, so these checks depend on that log format.
 */
package com.dravaren.spark.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.window.OnBackInvokedCallback;

import com.dravaren.mopa1.gp.UnsolvedActivity;
import com.dravaren.test.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SparkGameActivityTest
{
    /**
     * Counts the lines logged under GameActivity that end in the key's name and a closing
     * parenthesis. For KEYCODE_BACK it counts the lines that end in ", KEYCODE_BACK)".
     */
    private static long engineHeard(int keyCode)
    {
        String key = ", " + KeyEvent.keyCodeToString(keyCode) + ")";
        return ShadowLog.getLogsForTag("GameActivity").stream().filter(log -> log.msg.endsWith(key)).count();
    }

    /**
     * A full press, down then up, through the activity's own dispatch.
     */
    private static void press(UnsolvedActivity activity, int keyCode)
    {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void startsImmersiveBehindTheSplashScreenUntilItIsHidden()
    {
        UnsolvedActivity activity = Game.start().get();
        WindowInsetsController insets = activity.getWindow().getInsetsController();

        // The game starts immersive: the status and navigation bars are both left out of the
        // visible types, and a swipe shows them only for a while.
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, insets.getSystemBarsBehavior());
        assertEquals(0, insets.getRequestedVisibleTypes() & (WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars()));
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());

        // Game.idle lets any work the hide queues on the main looper run before the dialog is
        // checked.
        Kernel.getInstance().getSplashScreen().hideSplashScreen();
        Game.idle();
        assertFalse(splash.isShowing());
    }

    @Test
    public void aBackPressReachesTheEngineOnceAndTheDeleteKeyWhileNoTextInputIsActive()
    {
        UnsolvedActivity activity = Game.start().get();
        OnBackInvokedCallback backCallback = ReflectionHelpers.getField(activity, "m_BackInvokedCallback");

        // Each back press the engine hears adds two matching log lines, so 2, 4 and 6 mean one,
        // two and three presses. Here the key press and the callback both arrive for one press,
        // and only one of them is passed on.
        press(activity, KeyEvent.KEYCODE_BACK);
        backCallback.onBackInvoked();
        assertEquals(2, engineHeard(KeyEvent.KEYCODE_BACK));

        // Moving the clock 250 ms on makes the next arrival count as a new press. This time the
        // callback comes first and the key press right after it is dropped.
        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        backCallback.onBackInvoked();
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(4, engineHeard(KeyEvent.KEYCODE_BACK));

        ShadowSystemClock.advanceBy(Duration.ofMillis(250));
        // A key press on its own, later again, is heard as a third press.
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(6, engineHeard(KeyEvent.KEYCODE_BACK));

        // The game's surface is the first child of the content view.
        SparkGameActivity.SparkInputEnabledSurfaceView surface = (SparkGameActivity.SparkInputEnabledSurfaceView)
                ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // While no text input is active, DEL is handled before the IME on both down and up, which
        // gives the two lines counted below.
        assertTrue(surface.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
        assertTrue(surface.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)));
        // Once text input is active, DEL goes to the IME instead, so the count stays at two.
        surface.setTextInputActive(true);
        surface.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(2, engineHeard(KeyEvent.KEYCODE_DEL));
    }
}
