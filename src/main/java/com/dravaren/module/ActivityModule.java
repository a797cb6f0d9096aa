/*
 * Default implementation of IActivityModule that the feature modules extend. Every void callback
 * has an empty body and the three boolean callbacks answer false, so a subclass overrides only the
 * callbacks it needs. Subclasses that declare no members, such as InternalBrowser or GooglePlay,
 * behave exactly like this class.
 */
package com.dravaren.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Base of every activity module: each lifecycle callback does nothing, and no result or event is
 * consumed. Modules override the callbacks they need.
 */
public class ActivityModule implements IActivityModule
{
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onDestroy() {}

    @Override
    public void onSaveInstanceState(Bundle outState) {}

    /**
     * An override returns true for a result it handles; this default never does.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void onPause() {}

    @Override
    public void onResume() {}

    @Override
    public void onRestart() {}

    @Override
    public void onBackPressed() {}

    /**
     * Key and generic motion events are answered false here, as in onActivityResult.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        return false;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event)
    {
        return false;
    }
}
