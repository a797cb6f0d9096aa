// Stand-in for Google Identity's SignInClient: the sign-in screen needs a server client id, and the
// credential is read from the screen's result intent (missing when the user cancelled).
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class SignInClient
{
    /** Action of the sign-in screen's intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.identity.SIGN_IN";
    /** Extra of the sign-in screen's intent: the request's server client id. */
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.api.identity.SERVER_CLIENT_ID";

    private static final String EXTRA_CREDENTIAL_ID = "com.google.android.gms.auth.api.identity.CREDENTIAL_ID";
    private static final String EXTRA_CREDENTIAL_ID_TOKEN = "com.google.android.gms.auth.api.identity.CREDENTIAL_ID_TOKEN";

    private final Activity m_Activity;

    SignInClient(Activity activity)
    {
        m_Activity = activity;
    }

    /**
     * Test hook, the user's act: the result intent the sign-in screen returns for a user who signed
     * in with this account id and ID token.
     */
    public static Intent createSignInResultIntent(String id, String idToken)
    {
        if (id == null || id.isEmpty() || idToken == null || idToken.isEmpty())
        {
            throw new IllegalArgumentException("A signed-in user has a non-empty id and ID token");
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CREDENTIAL_ID, id);
        intent.putExtra(EXTRA_CREDENTIAL_ID_TOKEN, idToken);
        return intent;
    }

    public Task<PendingIntent> getSignInIntent(GetSignInIntentRequest request)
    {
        TaskCompletionSource<PendingIntent> source = new TaskCompletionSource<>();
        String serverClientId = request.getServerClientId();

        new Handler(Looper.getMainLooper()).post(() -> {
            if (serverClientId == null || serverClientId.isEmpty())
            {
                source.setException(new ApiException("Sign-in needs a non-empty server client id"));
                return;
            }
            Intent intent = new Intent(ACTION_SIGN_IN);
            intent.setPackage(m_Activity.getPackageName());
            intent.putExtra(EXTRA_SERVER_CLIENT_ID, serverClientId);
            source.setResult(PendingIntent.getActivity(m_Activity, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        });
        return source.getTask();
    }

    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException
    {
        if (data == null || !data.hasExtra(EXTRA_CREDENTIAL_ID) || !data.hasExtra(EXTRA_CREDENTIAL_ID_TOKEN))
        {
            throw new ApiException("No sign-in credential: the user cancelled the sign-in");
        }
        return new SignInCredential(data.getStringExtra(EXTRA_CREDENTIAL_ID),
                data.getStringExtra(EXTRA_CREDENTIAL_ID_TOKEN));
    }

    public Task<Void> signOut()
    {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(null));
        return source.getTask();
    }
}
