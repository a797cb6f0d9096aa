// Stand-in for the Android Game Development Kit's GameActivity, the engine's activity: it puts the
// engine's surface on screen, attaches the engine (not in this repository) and hands it the keys
// that no view takes.
package com.google.androidgamesdk;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

public class GameActivity extends AppCompatActivity
{
    private static final String TAG = "GameActivity";
    private static long s_NextHandle = 1;

    /**
     * The attached engine; 0 until onCreate.
     */
    private long nativeHandle;

    public static class InputEnabledSurfaceView extends SurfaceView
    {
        public InputEnabledSurfaceView(GameActivity activity)
        {
            super(activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(createSurfaceView());
        nativeHandle = s_NextHandle++;
    }

    @Override
    protected void onDestroy()
    {
        nativeHandle = 0;
        super.onDestroy();
    }

    protected InputEnabledSurfaceView createSurfaceView()
    {
        return new InputEnabledSurfaceView(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return onKeyDownNative(nativeHandle, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return onKeyUpNative(nativeHandle, event);
    }

    protected boolean onKeyDownNative(long handle, KeyEvent event)
    {
        Log.d(TAG, "onKeyDownNative(" + handle + ", " + KeyEvent.keyCodeToString(event.getKeyCode()) + ")");
        return true;
    }

    protected boolean onKeyUpNative(long handle, KeyEvent event)
    {
        Log.d(TAG, "onKeyUpNative(" + handle + ", " + KeyEvent.keyCodeToString(event.getKeyCode()) + ")");
        return true;
    }
}
