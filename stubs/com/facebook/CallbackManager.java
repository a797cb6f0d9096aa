// Stand-in for the Facebook SDK's CallbackManager: routes an activity result, by its request code,
// to the login or share handler registered with this manager.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager
{
    /** Request code with which login screens are started for a result. */
    public static final int LOGIN_REQUEST_CODE = 0xFB01;
    /** Request code with which share screens are started for a result. */
    public static final int SHARE_REQUEST_CODE = 0xFB02;
    /** A result intent with this string extra ends the login or share with onError(message). */
    public static final String EXTRA_ERROR = "com.facebook.standin.ERROR";

    /** What LoginManager and ShareDialog register: handles the result of their request code. */
    public interface ResultHandler
    {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public static class Factory
    {
        public static CallbackManager create()
        {
            return new CallbackManager();
        }
    }

    private final Map<Integer, ResultHandler> m_Handlers = new HashMap<>();

    private CallbackManager()
    {
    }

    public synchronized void registerHandler(int requestCode, ResultHandler handler)
    {
        m_Handlers.put(requestCode, handler);
    }

    /** True when a registered handler took the result. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        ResultHandler handler;
        synchronized (this)
        {
            handler = m_Handlers.get(requestCode);
        }
        return handler != null && handler.onActivityResult(resultCode, data);
    }
}
