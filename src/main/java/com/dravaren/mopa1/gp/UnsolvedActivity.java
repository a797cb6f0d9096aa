/*
 * Hosts the game by loading the native libraries named in BuildConfig when the class is first
 * loaded, and by forwarding each lifecycle and input callback to an ActivityEventDispatcher built
 * over BuildConfig.MODULES. The calls around super follow a pattern: on the way up (create, start,
 * resume) the base activity runs first and then the modules, and on the way down (pause, stop,
 * destroy, save state) the modules run first, while the base activity is still intact. Input
 * events go to the modules first and reach the base class only if no module consumes them.
 */
package com.dravaren.mopa1.gp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dravaren.module.ActivityEventDispatcher;
import com.dravaren.module.IActivityModule;
import com.dravaren.spark.kernel.SparkGameActivity;

/**
 * Main game activity.
 * It is created by the android system.<p>
 * It loads the native libraries (.so).
 * Additionally it creates the ActivityEventDispatcher object
 *  and propagates all base activity events, via the dispatcher,
 *  to the ActivityModules provided on construction.
 *
 */
public class UnsolvedActivity extends SparkGameActivity
{
    private static final String TAG = "UnsolvedActivity";

    private final ActivityEventDispatcher m_Dispatcher;

    static
    {
        Log.d(TAG, "Loading Spark CE libraries...");
        
        // Libraries load in array order, so a library that another depends on must come earlier; a
        // missing library throws UnsatisfiedLinkError and the class fails to initialize.
        for (String nativeLib : BuildConfig.NATIVE_LIBRARIES)
        {
            Log.d(TAG, String.format("%s", nativeLib));
            System.loadLibrary(nativeLib);
        }
        
        Log.d(TAG, "Spark CE libraries loaded.");
    }

    public UnsolvedActivity()
    {
        // Created in the constructor rather than in onCreate, so the dispatcher exists before any
        // callback arrives; the modules array is static, so every instance of this activity shares
        // the same module objects.
        m_Dispatcher = new ActivityEventDispatcher(BuildConfig.MODULES);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_Dispatcher.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        m_Dispatcher.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        m_Dispatcher.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The dispatcher's handled result is ignored; the base class always receives the result as
        // well.
        m_Dispatcher.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        m_Dispatcher.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
           String permissions[], int[] grantResults)
    {
        m_Dispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        m_Dispatcher.onStart();
    }

    @Override
    protected void onStop()
    {
         m_Dispatcher.onStop();
         super.onStop();
    }

    @Override
    protected void onPause()
    {
        m_Dispatcher.onPause();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        m_Dispatcher.onResume();
    }

    @Override
    protected void onRestart()
    {
        m_Dispatcher.onRestart();
        super.onRestart();
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called, so only the modules react to the back key.
        m_Dispatcher.onBackPressed();
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev)
    {
        if (m_Dispatcher.dispatchGenericMotionEvent(ev))
        {
            return true;
        }

        return super.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (m_Dispatcher.dispatchKeyEvent(event))
        {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Finds an instance of provided type. 
     * 
     * @param clazz The instance class.
     * @return The Object that was found.
     */
    public Object findModuleInstance(Class<IActivityModule> clazz)
    {
        return m_Dispatcher.findInstance(clazz);
    }
}
