/*
 * Signs the user in with Google through the Identity sign-in client and keeps the resulting ID
 * token for native code to read. onCreate creates the client and registers an activity-result
 * launcher. Login requests a sign-in intent, launchSignIn starts it through that launcher, and the
 * result callback extracts the credential, stores its token and reports success or failure to
 * native code through notifyOnLoginCompleted. Logout clears the token once sign-out completes,
 * while isConnected and getToken read it.
 */
package com.dravaren.featurepack.cloudsave;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.dravaren.module.ActivityModule;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;

public class CloudSaveGoogleSignInModule extends ActivityModule
{
    private String TAG = "CloudSaveGoogleSignInModule";
    /**
     * Registered once in onCreate; launchSignIn depends on it, so Login must not run before
     * onCreate.
     */
    private ActivityResultLauncher<IntentSenderRequest> signInLauncher;
    private SignInClient oneTapClient;
    private BeginSignInRequest signInRequest;

    private Activity m_Activity;
    /**
     * Null until a sign-in succeeds and again after Logout completes; isConnected treats null and
     * empty alike.
     */
    private String idToken;

    /**
     * Native hook called with false and the exception message at any failing step, and with true
     * and an empty reason on success.
     */
    native void notifyOnLoginCompleted(boolean success, String reason);

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState)
    {
        super.onCreate(activity, savedInstanceState);

        m_Activity = activity;

        oneTapClient = Identity.getSignInClient(m_Activity);

        // AndroidX only accepts result launchers registered before the activity is started, which
        // is why this runs in onCreate.
        attachActivityResult();
    }


    public void Login()
    {
        // The server client ID comes from the default_web_client_id string resource and goes into
        // the intent request, so the returned credential carries an ID token for that server.
        String clientId = m_Activity.getString(R.string.default_web_client_id);
        Log.d(TAG, "Google Login with clientId: " + clientId);

        GetSignInIntentRequest signInIntentRequest =
                GetSignInIntentRequest.builder()
                        .setServerClientId(clientId)
                        .build();

        // Both outcomes arrive asynchronously: a failure is reported here, while a success hands
        // off to launchSignIn, whose own result comes back later through the registered launcher.
        oneTapClient
                .getSignInIntent(signInIntentRequest)
                .addOnSuccessListener(pendingIntent -> {
                    launchSignIn(pendingIntent);
                })
                .addOnFailureListener(e -> {
                    Log.e(TAG, "Google Sign-in failed", e);
                    notifyOnLoginCompleted(false, e.getLocalizedMessage());
                });
    }

    public void Logout()
    {
        oneTapClient.signOut().addOnCompleteListener(m_Activity, task -> {
            // The token is cleared only when the sign-out task finishes, whether it succeeded or
            // not, so isConnected can still report true for a moment after Logout returns.
            idToken = null;
        });
    }

    public String getToken()
    {
       return idToken;
    }

    /**
     * A token of "" returns false, just as null does.
     */
    public boolean isConnected()
    {
        if(idToken == null || idToken.isEmpty())
        {
            return false;
        }

        return true;
    }

    private void launchSignIn(PendingIntent pendingIntent)
    {
        try
        {
            IntentSenderRequest intentSenderRequest =
                    new IntentSenderRequest.Builder(pendingIntent).build();
            // Any exception while building or launching the request is reported to native code as
            // a failed login.
            signInLauncher.launch(intentSenderRequest);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Couldn't start Sign In: " + e.getLocalizedMessage());
            notifyOnLoginCompleted(false, e.getLocalizedMessage());
        }
    }

    private void attachActivityResult()
    {
        // The cast requires the host activity to be an AppCompatActivity. The callback runs for
        // every result code and passes the data intent on even when it is null.
        signInLauncher = ((AppCompatActivity)m_Activity).registerForActivityResult(
                new ActivityResultContracts.StartIntentSenderForResult(),
                result -> {
                    Log.v(TAG, "Received activity result: " + result.getResultCode());
                    handleGoogleSignInResult(result.getData());
                });
    }

    private void handleGoogleSignInResult(Intent data)
    {
        try
        {
            // If this throws, the catch below reports a failed login with the exception message.
            SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);

            if (credential != null)
            {
                // Got an ID token from Google. Use it to authenticate with Google backend.
                idToken = credential.getGoogleIdToken();

                Log.d(TAG, "firebaseAuthWithGoogle:" + credential.getId());
                notifyOnLoginCompleted(true, "");
            }
            else
            {
                // A null credential is routed into the same catch, so both kinds of failure are
                // reported the same way.
                throw new Exception("oneTapClient.getSignInCredentialFromIntent(data) is null");
            }
        }
        catch(Exception e)
        {
            Log.w(TAG, "Google sign in failed", e);
            notifyOnLoginCompleted(false, e.getLocalizedMessage());
        }
    }
}
