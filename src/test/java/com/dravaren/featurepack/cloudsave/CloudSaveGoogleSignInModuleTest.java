/*
 * Robolectric tests of Google sign-in for cloud saves. login starts the game, calls Login and
 * returns the intent-sender request the activity launched. Each test then feeds a result back
 * through the activity's onActivityResult. It checks the stored token, the connection state and
 * the engine's notifyOnLoginCompleted call.
 */
package com.dravaren.featurepack.cloudsave;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dravaren.featurepack.FeaturePack;
import com.dravaren.mopa1.gp.UnsolvedActivity;
import com.dravaren.test.Engine;
import com.dravaren.test.Game;
import com.dravaren.test.ShadowCloudSaveGoogleSignInModule;
import com.google.android.gms.auth.api.identity.SignInClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCloudSaveGoogleSignInModule.class)
public class CloudSaveGoogleSignInModuleTest
{
    private UnsolvedActivity m_Activity;
    private CloudSaveGoogleSignInModule m_SignIn;

    private ShadowActivity.IntentSenderRequest login()
    {
        m_Activity = Game.start().get();
        m_SignIn = (CloudSaveGoogleSignInModule) FeaturePack.getInstance().findInstance(CloudSaveGoogleSignInModule.class);
        m_SignIn.Login();
        // Game.idle lets Login's posted work launch the sign-in screen before the request is read.
        Game.idle();
        return shadowOf(m_Activity).getLastIntentSenderRequest();
    }

    @Test
    public void signInStoresTheTokenAndReportsSuccessThenLogoutClearsIt()
    {
        ShadowActivity.IntentSenderRequest screen = login();
        // The launched request wraps a pending intent, whose saved intent is the sign-in screen's.
        Intent shown = shadowOf(((RoboIntentSender) screen.intentSender).getPendingIntent()).getSavedIntent();
        assertEquals(SignInClient.ACTION_SIGN_IN, shown.getAction());
        // The server client id comes from the app's default_web_client_id resource.
        assertEquals(m_Activity.getString(R.string.default_web_client_id),
                shown.getStringExtra(SignInClient.EXTRA_SERVER_CLIENT_ID));

        // The result comes back under the request code that was launched, so the module receives
        // it as its own.
        m_Activity.onActivityResult(screen.requestCode, Activity.RESULT_OK,
                SignInClient.createSignInResultIntent("user@example.com", "id-token"));
        assertEquals("id-token", m_SignIn.getToken());
        assertTrue(m_SignIn.isConnected());
        // Success reports true with an empty message.
        assertArrayEquals(new Object[] {true, ""}, Engine.last("notifyOnLoginCompleted"));

        m_SignIn.Logout();
        Game.idle();
        // Logout clears both the token and the connected state.
        assertNull(m_SignIn.getToken());
        assertFalse(m_SignIn.isConnected());
    }

    @Test
    public void cancelledSignInReportsFailureWithAMessage()
    {
        int requestCode = login().requestCode;
        m_Activity.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        Object[] failure = Engine.last("notifyOnLoginCompleted");
        assertEquals(false, failure[0]);
        // A cancelled sign-in reports false with a non-empty message; its exact text is not fixed.
        assertFalse(((String) failure[1]).isEmpty());
    }
}
