// Stand-in for the Facebook SDK's LoginManager: a login starts its screen for a result
// (CallbackManager.LOGIN_REQUEST_CODE); when the result comes through the CallbackManager the user
// has cancelled, unless a test's own call signed in (or made the login fail) before it arrived.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginManager
{
    /** Action of the intent a login starts; extras "kind" ("read"/"publish") and "permissions". */
    public static final String ACTION_LOGIN = "com.facebook.standin.LOGIN";

    private static LoginManager s_Instance;
    private static SignIn s_NextSignIn;
    private static String s_NextError;

    private Set<String> m_Requested;

    private static final class SignIn
    {
        final String token;
        final String userId;
        final String name;
        final Set<String> granted;
        final Set<String> declined;

        SignIn(String token, String userId, String name, Collection<String> granted, Collection<String> declined)
        {
            this.token = token;
            this.userId = userId;
            this.name = name;
            this.granted = new LinkedHashSet<>(granted);
            this.declined = new LinkedHashSet<>(declined);
        }
    }

    private LoginManager()
    {
    }

    public static synchronized LoginManager getInstance()
    {
        if (s_Instance == null)
            s_Instance = new LoginManager();
        return s_Instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        logIn(activity, permissions, "read");
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions)
    {
        logIn(activity, permissions, "publish");
    }

    private void logIn(Activity activity, Collection<String> permissions, String kind)
    {
        if (!FacebookSdk.isInitialized())
            throw new FacebookException("The SDK has not been initialized");
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("kind", kind);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManager.LOGIN_REQUEST_CODE);
        synchronized (LoginManager.class)
        {
            m_Requested = new LinkedHashSet<>(permissions);
        }
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
    {
        callbackManager.registerHandler(CallbackManager.LOGIN_REQUEST_CODE,
                (resultCode, data) -> onResult(data, callback));
    }

    /** Clears the current token and profile; the trackers hear both changes. */
    public void logOut()
    {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private boolean onResult(Intent data, FacebookCallback<LoginResult> callback)
    {
        Set<String> requested;
        String error;
        SignIn signIn = null;
        synchronized (LoginManager.class)
        {
            requested = m_Requested;
            if (requested == null)
                return false;
            m_Requested = null;
            error = s_NextError;
            s_NextError = null;
            if (error == null && data != null)
                error = data.getStringExtra(CallbackManager.EXTRA_ERROR);
            if (error == null)
            {
                signIn = s_NextSignIn;
                s_NextSignIn = null;
            }
        }

        if (error != null)
        {
            callback.onError(new FacebookException(error));
        }
        else if (signIn == null)
        {
            callback.onCancel();
        }
        else
        {
            Set<String> granted = new LinkedHashSet<>(requested);
            granted.retainAll(signIn.granted);
            Set<String> denied = new LinkedHashSet<>(requested);
            denied.retainAll(signIn.declined);
            AccessToken token = new AccessToken(signIn.token, signIn.userId, signIn.granted, signIn.declined);
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(signIn.userId, signIn.name));
            callback.onSuccess(new LoginResult(token, granted, denied));
        }
        return true;
    }

    // ---------- Test hooks ----------

    /**
     * The user signs in on the next login screen whose result arrives: the token holds the granted
     * and declined permissions; the result's recently granted / denied are the requested
     * permissions found in granted / declined.
     */
    public static synchronized void signInNextLogin(String token, String userId, String name,
            Collection<String> granted, Collection<String> declined)
    {
        s_NextSignIn = new SignIn(token, userId, name, granted, declined);
    }

    /** The next login result to arrive ends with onError(new FacebookException(message)). */
    public static synchronized void failNextLogin(String message)
    {
        s_NextError = message;
    }

    /** Forgets the started login and the settings above. */
    public static synchronized void reset()
    {
        s_NextSignIn = null;
        s_NextError = null;
        if (s_Instance != null)
            s_Instance.m_Requested = null;
    }
}
