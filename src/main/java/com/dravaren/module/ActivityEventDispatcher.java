package com.dravaren.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dravaren.utilities.Reversed;

import java.util.HashMap;

/**
 * The app's base activity event delivery class.<p>
 * It implements base activity overridden events though iterative calls to the
 *  activity module objects provided on construction.<p>
 * 
 * It additionally provides a cache of the ActivityModule
 *  objects to enable communication between the ActivityModule objects.<br>
 * 
 * Must be instantiated in the activity class.
 *
 */
public class ActivityEventDispatcher implements IActivityModule
{

    /**
     * Array order is the dispatch order. Create, start and pause run forward. Destroy, stop and
     * resume run in reverse, so a module is torn down before the modules listed ahead of it.
     */
    private final IActivityModule[] m_Modules;

    /**
     * Instance cache to enable communication between activity modules.
     */
    private final HashMap<String, Object> m_InstanceMap = new HashMap<String, Object>();


    /**
     * Constructor for the activity event dispatcher.
     *
     * @param modules A list of IActivityModule instances to be called by the dispatcher.
     */
    public ActivityEventDispatcher(IActivityModule[] modules)
    {
        // The caller's array is kept as passed, without a copy.
        m_Modules = modules;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState)
    {
        for (IActivityModule module : m_Modules) module.onCreate(activity, savedInstanceState);
    }

    public void onDestroy()
    {
        for (IActivityModule module : Reversed.reversed(m_Modules)) module.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState)
    {
        for (IActivityModule module : m_Modules) module.onSaveInstanceState(outState);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The first module that returns true consumes the result, and later modules are not
        // called. The same rule applies to the key and motion event loops below.
        for (IActivityModule module : m_Modules)
            if (module.onActivityResult(requestCode, resultCode, data))
                return true;
        
        return false;
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        for(IActivityModule module : m_Modules) module.onNewIntent(intent);
    }

    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults)
    {
        for(IActivityModule module : m_Modules)
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onStart()
    {
        for (IActivityModule module : m_Modules) module.onStart();
    }

    public void onStop()
    {
        for (IActivityModule module : Reversed.reversed(m_Modules)) module.onStop();
    }

    public void onPause()
    {
        // Modules should be paused in the natural order.
        for (IActivityModule module : m_Modules) module.onPause();
    }

    public void onResume()
    {
        // Modules should be resumed in the reverse order.
        for (IActivityModule module : Reversed.reversed(m_Modules)) module.onResume();
    }

    @Override
    public void onRestart()
    {
        for (IActivityModule module : m_Modules) module.onRestart();
    }

    public void onBackPressed()
    {
        for (IActivityModule module : m_Modules) module.onBackPressed();
    }

    public boolean dispatchGenericMotionEvent(MotionEvent ev)
    {
        for (IActivityModule module : m_Modules)
        {
            if (module.dispatchGenericMotionEvent(ev))
            {
                return true;
            }
        }
        
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event)
    {
        for (IActivityModule module : m_Modules)
        {
            if (module.dispatchKeyEvent(event))
            {
                return true;
            }
        }
        
        return false;
    }


    /**
     * Finds an instance of the provided class in the ActivityModule list.
     */
    public Object findInstance(Class clazz)
    {
        // The cache is keyed by class name and stores only hits, so a class that is not found is
        // searched again on every call.
        Object instance = m_InstanceMap.get(clazz.getName());
        if (instance == null)
        {
            for (IActivityModule module : m_Modules)
            {
                // This needs an exact class match, so a subclass of clazz is not returned.
                if (module.getClass().equals(clazz))
                {
                    instance = module;
                    break;
                }
            
                // Nested dispatchers are searched depth-first in array order, and their own caches
                // fill as a side effect.
                if (module instanceof ActivityEventDispatcher)
                {
                    instance = ((ActivityEventDispatcher) module).findInstance(clazz);
                    if (instance != null)
                    {
                        break;
                    }
                }
            }
        
            // This is the fallback when the dispatcher's own class is requested and no module
            // matched.
            if (instance == null && getClass().equals(clazz))
            {
                // In case searching for the dispatcher itself. Should not happen...
                instance = this;
            }

            if (instance != null)
            {
                //Cache the instance
                m_InstanceMap.put(clazz.getName(), instance);
            }
        }
        
        return instance;
    }

}
