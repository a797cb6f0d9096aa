/*
 * Records dialog dismissals and button presses in Engine, keeping the dialog object itself so
 * tests can match it by identity.
 */
package com.dravaren.test;

import com.dravaren.spark.kernel.AlertDialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AlertDialog.class)
public class ShadowAlertDialog
{
    @Implementation
    protected static void notifyDismiss(AlertDialog dialog)
    {
        Engine.record("notifyDismiss", dialog);
    }

    @Implementation
    protected static void notifyButtonPressed(AlertDialog dialog, int buttonIndex)
    {
        Engine.record("notifyButtonPressed", dialog, buttonIndex);
    }
}
