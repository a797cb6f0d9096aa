/*
 * Checks the Kernel's AlertDialog wrapper against the platform dialog it shows, under the
 * ShadowAlertDialog shadow. One test presses each button of dialogs with one to three buttons, for
 * three order values. It expects exactly one button report and one dismiss report per dialog. The
 * other test checks that a platform dialog closed while the activity is paused comes back on
 * resume, until the wrapper itself is dismissed.
 */
package com.dravaren.spark.kernel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.dravaren.mopa1.gp.UnsolvedActivity;
import com.dravaren.test.Engine;
import com.dravaren.test.Game;
import com.dravaren.test.ShadowAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAlertDialog.class)
public class AlertDialogTest
{
    /**
     * Idles first so a dialog whose showing is still queued is the latest one when it is read.
     */
    private static android.app.AlertDialog shown()
    {
        Game.idle();
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the platform button whose text equals the label, then idles so the resulting reports
     * arrive.
     */
    public static void press(String label)
    {
        android.app.AlertDialog dialog = shown();
        // Tries button ids -3, -2 and -1, the platform's neutral, negative and positive constants.
        for (int which = -3; which < 0; which++)
        {
            Button button = dialog.getButton(which);
            if (label.contentEquals(button.getText()))
                button.performClick();
        }
        Game.idle();
    }

    @Test
    public void eachButtonPressAndTheCloseAreReportedInEveryButtonOrder()
    {
        Game.start();
        String[] labels = {"Yes", "No", "Later"};
        int dialogs = 0;

        // Order runs 0 to 2, button count 1 to 3, and every pressed index below the count, giving
        // 3 × (1 + 2 + 3) = 18 dialogs.
        for (int order = 0; order < 3; order++)
            for (int count = 1; count <= 3; count++)
                for (int pressed = 0; pressed < count; pressed++, dialogs++)
                {
                    // The first count labels are used, so with count 2 the buttons are "Yes" and
                    // "No".
                    AlertDialog dialog = Kernel.getInstance().createAlertDialog("Title", "Message", order, 0, Arrays.copyOf(labels, count));
                    dialog.show();
                    press(labels[pressed]);

                    // The report pairs the wrapper with the index of the pressed label in the
                    // labels array, whatever the order value, so the order does not change the
                    // reported index.
                    assertArrayEquals(new Object[] {dialog, pressed}, Engine.last("notifyButtonPressed"));
                    // Pressing a button also closes the dialog, which is reported as a dismiss of
                    // the same wrapper.
                    assertArrayEquals(new Object[] {dialog}, Engine.last("notifyDismiss"));
                }

        // Both totals equal the dialog count, so no dialog was reported twice.
        assertEquals(dialogs, Engine.calls("notifyButtonPressed").size());
        assertEquals(dialogs, Engine.calls("notifyDismiss").size());
    }

    @Test
    public void aDialogClosedWhilePausedShowsAgainOnResumeUntilDismissed()
    {
        ActivityController<UnsolvedActivity> game = Game.start();
        AlertDialog dialog = Kernel.getInstance().createAlertDialog("Title", "Message", 0, 1, new String[] {"OK"});
        dialog.show();
        android.app.AlertDialog first = shown();

        // Closing the platform dialog while paused produces no dismiss report.
        game.pause();
        first.dismiss();
        Game.idle();
        assertTrue(Engine.calls("notifyDismiss").isEmpty());

        game.resume();
        // Resume shows a new platform dialog for the same wrapper, not the closed one.
        android.app.AlertDialog again = shown();
        assertNotSame(first, again);
        assertTrue(again.isShowing());

        // Dismissing through the wrapper hides the current platform dialog and reports exactly
        // once.
        dialog.dismiss();
        Game.idle();
        assertFalse(again.isShowing());
        assertEquals(1, Engine.calls("notifyDismiss").size());

        // Second round: the wrapper is dismissed while still paused, so resume shows nothing new
        // and the latest dialog stays hidden.
        dialog = Kernel.getInstance().createAlertDialog("Title", "Message", 0, 1, new String[] {"OK"});
        dialog.show();
        first = shown();
        game.pause();
        first.dismiss();
        Game.idle();
        dialog.dismiss();
        game.resume();
        assertFalse(shown().isShowing());
        // One dismiss report per wrapper, and no button reports across both rounds.
        assertEquals(2, Engine.calls("notifyDismiss").size());
        assertTrue(Engine.calls("notifyButtonPressed").isEmpty());
    }
}
