package com.dravaren.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Interface of methods called on the activity lifecycle events.
 */
public interface IActivityModule
{
    /**
     * The dispatcher calls modules in array order, except onDestroy, onStop and onResume, which
     * run in reverse.
     */
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    /**
     * Return true to mark the result as handled, and the dispatcher stops calling later modules.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onStart();

    void onStop();

    void onPause();

    void onResume();

    void onRestart();

    void onBackPressed();

    /**
     * Called when the activity dispatches a key event.
     * @param event The key event to handle.
     * @return Return true to prevent further propagation of the key event.
     */
    boolean dispatchKeyEvent(KeyEvent event);

    /**
     * Called when the activity dispatches a generic motion event,
     *  e.g. in case of Mouse events.
     * @param event The motion event to handle.
     * @return Return true to prevent further propagation of the motion event.
     */
    boolean dispatchGenericMotionEvent(MotionEvent event);
    
}
