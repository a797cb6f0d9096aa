/*
 * Activity module offering helpers to native and Java callers: it reads and caches game.json from
 * assets, hashes strings to lowercase hex MD5, opens an email chooser, checks connectivity and
 * shows message boxes. Message boxes take two steps. createMessageBox returns a Runnable, and
 * showMessageBox later posts that Runnable to the UI thread. The same Runnable object is passed
 * back to native code on each button press and on dismissal, so the native side can match events
 * to its box. Every method that touches m_Activity needs onCreate to have run first.
 */
package com.dravaren.featurepack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dravaren.module.ActivityModule;
import com.safedk.android.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class Utilities extends ActivityModule {

    private final String TAG = "Utilities";

    private Activity m_Activity = null;
    /**
     * Filled by the first successful getGameJson; it stays null after a failed load, so a later
     * call tries again.
     */
    private JSONObject m_GameJson = null;

    private boolean isMessageBoxInitialized = false;
    /**
     * Dialog button constants for the caller's first, second and third buttons; they stay -1 until
     * initializeMessageBox sets them, once per instance.
     */
    private int firstButtonIndex = -1;
    private int secondButtonIndex = -1;
    private int thirdButtonIndex = -1;

    public Utilities() {
        m_Activity = null;
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        super.onCreate(activity, bundle);
        this.m_Activity = activity;
    }

    public JSONObject getGameJson() {
        // Lines are joined without separators before parsing. On a read or parse failure the
        // activity is finished and null is returned, so callers must handle null.
        if (null == m_GameJson) {
            try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(m_Activity.getAssets().open("game.json"), "UTF-8"))) {
                String line;
                StringBuilder jsonText = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    jsonText.append(line);
                }
                m_GameJson = new JSONObject(jsonText.toString());
            } catch (JSONException e) {
                Log.wtf(TAG, "Failed to parse game.json: " + e.getMessage());
                m_Activity.finish();
            } catch (Exception e) {
                Log.wtf(TAG, "Failed to load game.json: " + e.getMessage());
                m_Activity.finish();
            }
        }
        return m_GameJson;
    }

    public String MD5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] array = md.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < array.length; ++i) {
                // Adding 256 gives every byte three hex digits, and substring(1) keeps the last
                // two with any leading zero: byte 0x0A gives 266, which is "10a", which becomes
                // "0a".
                sb.append(Integer.toString((array[i] & 0xFF) + 256, 16).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.wtf(TAG, "Failed to get MD5 digest. Message: " + e.getMessage());
            m_Activity.finish();
        }

        return null;
    }

    public boolean sendEmail(String recipient, String subject, String message, String title) {
        // Returns false only when no activity can handle the chooser intent; otherwise it returns
        // true once the chooser is started.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse(String.format("mailto:%s", recipient)));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            Utilities.startActivity(m_Activity, Intent.createChooser(emailIntent, title));
            return true;
        } catch (ActivityNotFoundException e) {
            // No email clients are installed
            return false;
        }
    }

    private DialogInterface.OnClickListener createOnClickListener(final Runnable runnable, final int buttonIndex) {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyMessageBoxButtonPressed(runnable, buttonIndex);
            }
        };
    }

    /**
     * Shows a probe dialog with all three buttons and dismisses it at once, reading the platform's
     * button order from their positions in the parent layout.
     */
    private void initializeMessageBox() {
        if (isMessageBoxInitialized) return;

        firstButtonIndex = AlertDialog.BUTTON_POSITIVE;
        secondButtonIndex = AlertDialog.BUTTON_NEUTRAL;
        thirdButtonIndex = AlertDialog.BUTTON_NEGATIVE;

        // Probe dialog to detect the order in which the platform lays out the buttons
        AlertDialog dialog = new AlertDialog.Builder(m_Activity)
                .setTitle("title")
                .setMessage("message")
                .setPositiveButton("positive", null)
                .setNeutralButton("neutral", null)
                .setNegativeButton("negative", null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Button btn1 = dialog.findViewById(android.R.id.button1);
        Button btn2 = dialog.findViewById(android.R.id.button2);
        Button btn3 = dialog.findViewById(android.R.id.button3);

        // If any of the three buttons is not found, the default positive, neutral, negative
        // mapping is kept.
        if (null != btn1 && null != btn2 && null != btn3) {
            Button positiveButton = null;
            Button neutralButton = null;

            if (btn1.getText() == "positive") positiveButton = btn1;
            else if (btn2.getText() == "positive") positiveButton = btn2;
            else positiveButton = btn3;

            if (btn1.getText() == "neutral") neutralButton = btn1;
            else if (btn2.getText() == "neutral") neutralButton = btn2;
            else neutralButton = btn3;

            // The cast requires btn1's parent to be a LinearLayout.
            LinearLayout parentLayout = (LinearLayout) btn1.getParent();
            if (null != parentLayout) {
                int positiveButtonIndex = parentLayout.indexOfChild(positiveButton);
                int neutralButtonIndex = parentLayout.indexOfChild(neutralButton);

                // When positive is laid out after neutral, the first and third slots swap:
                // buttons[0] then goes to BUTTON_NEGATIVE and buttons[2] to BUTTON_POSITIVE, while
                // the second slot stays neutral.
                if (positiveButtonIndex > neutralButtonIndex) {
                    int buffer = firstButtonIndex;
                    firstButtonIndex = thirdButtonIndex;
                    thirdButtonIndex = buffer;
                }
            }
        }

        dialog.dismiss();
        // Set even when detection was skipped, so the probe dialog appears at most once per
        // instance.
        isMessageBoxInitialized = true;
    }

    /**
     * Only builds the Runnable; nothing is shown until showMessageBox runs it. A null title,
     * message or buttons array leaves that part out, and buttons beyond the third are ignored.
     */
    public Object createMessageBox(final String title, final String message, final String[] buttons) {
        return new Runnable() {
            @Override
            public void run() {
                initializeMessageBox();

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(m_Activity);

                AlertDialog dialog = dialogBuilder.create();
                if (null != title) dialog.setTitle(title);
                if (null != message) dialog.setMessage(message);
                if (null != buttons) {
                    if (buttons.length > 0) {
                        // Each listener reports this Runnable and the caller's position (0 to 2),
                        // not the dialog constant, so native code sees indices that do not depend
                        // on the detected layout.
                        dialog.setButton(firstButtonIndex, buttons[0], createOnClickListener(this, 0));
                    }
                    if (buttons.length > 1) {
                        dialog.setButton(secondButtonIndex, buttons[1], createOnClickListener(this, 1));
                    }
                    if (buttons.length > 2) {
                        dialog.setButton(thirdButtonIndex, buttons[2], createOnClickListener(this, 2));
                    }
                }

                final Runnable self = this;
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Fires on every dismissal, including the one that follows a button press,
                        // so native code gets a dismiss after each press.
                        notifyDismiss(self);
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        };
    }

    /**
     * Expects an object returned by createMessageBox; any other type fails the cast.
     */
    public void showMessageBox(Object runnable) {
        m_Activity.runOnUiThread((Runnable)runnable);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as connected; no active network gives false.
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    private native void notifyMessageBoxButtonPressed(Object runnablePtr, int buttonIndex);
    private native void notifyDismiss(Object runnablePtr);

    public static void startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored; otherwise exceptions from startActivity reach the caller,
        // which sendEmail relies on to return false.
        if(intent == null)return;
        activity.startActivity(intent);
    }
}
