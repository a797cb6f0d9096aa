/*
 * Drives the Facebook feature inside a started game activity, with the ShadowFacebook shadow, and
 * checks login, Graph requests, logout and link sharing through the callbacks the Engine records.
 * Each test begins from a reset SDK and a fresh game, then takes the Facebook instance from
 * FeaturePack and initialises it. Login and share screens are answered with the answer helper. It
 * completes the screen started for a result, then idles the game so the callbacks arrive. Each
 * login, request or post call returns a token object, and the later callbacks carry that object
 * back as their first argument.
 */
package com.dravaren.featurepack.facebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravaren.featurepack.FeaturePack;
import com.dravaren.mopa1.gp.UnsolvedActivity;
import com.dravaren.test.Engine;
import com.dravaren.test.Game;
import com.dravaren.test.ShadowFacebook;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;

import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFacebook.class)
public class FacebookTest
{
    /**
     * Game activity started in setUp; the login and share screens are launched from it and
     * answered through its shadow.
     */
    private UnsolvedActivity m_Activity;
    private Facebook m_Facebook;

    @Before
    public void setUp()
    {
        // Resetting first means only initSDK below can make isInitialized true, which the first
        // test asserts.
        FacebookSdk.reset();
        m_Activity = Game.start().get();
        // Taken from FeaturePack so the test drives the same instance the started game is wired
        // to, not a new object.
        m_Facebook = (Facebook) FeaturePack.getInstance().findInstance(Facebook.class);
        m_Facebook.initSDK("app-id", false, false);
    }

    /**
     * Finishes the latest screen started for a result with the given code and no data, then
     * returns the intent that opened it so callers can read its extras. A screen must have been
     * started since the last answer, or screen is null.
     */
    private Intent answer(int resultCode)
    {
        ShadowActivity.IntentForResult screen = shadowOf(m_Activity).getNextStartedActivityForResult();
        shadowOf(m_Activity).receiveResult(screen.intent, resultCode, null);
        // Results are handled through the looper, so the callbacks checked after answer only exist
        // once the game has idled.
        Game.idle();
        return screen.intent;
    }

    @Test
    public void signedInUserIsKnownAndReachesTheGraphUntilLogout() throws Exception
    {
        assertTrue(FacebookSdk.isInitialized());
        // The two permission names ask for read access; the returned token is expected back as the
        // first value of notifyLoginComplete.
        Object token = m_Facebook.logInWithReadPermissions(m_Activity, new String[] {"public_profile", "email"});
        // While this login is still unanswered, a second login call returns null.
        assertNull(m_Facebook.login(m_Activity));
        // Primes the next login answer with token "fb-token", user id "42", name "Ann" and two
        // permission lists that come back as sets.
        LoginManager.signInNextLogin("fb-token", "42", "Ann", List.of("public_profile"), List.of("email"));
        answer(Activity.RESULT_OK);

        // The completion carries the pending token, then the two primed permission lists converted
        // to sets, in the same order.
        assertArrayEquals(new Object[] {token, Set.of("public_profile"), Set.of("email")}, Engine.last("notifyLoginComplete"));
        assertTrue(m_Facebook.isLoggedIn());
        assertEquals("42", m_Facebook.getUserId());
        assertEquals("Ann", m_Facebook.getUserName());
        assertEquals("fb-token", ((AccessToken) Engine.last("notifyAccessTokenChanged")[0]).getToken());
        assertEquals("Ann", ((Profile) Engine.last("notifyProfileChanged")[0]).getName());

        // Method codes 0, 1 and 2 each return a request object; the loop below expects them to map
        // to GET, POST and DELETE.
        Object[] requests = {m_Facebook.graphRequest(0, "me", null),
                m_Facebook.graphRequest(1, "me/feed", "{\"message\":\"hi\"}"), m_Facebook.graphRequest(2, "7", null)};
        // A body that is not valid JSON, or the unknown method code 3, makes graphRequest return
        // null, and neither is counted among the completions.
        assertNull(m_Facebook.graphRequest(1, "me/feed", "{bad"));
        assertNull(m_Facebook.graphRequest(3, "me", null));
        Game.idle();
        String[] methods = {"GET", "POST", "DELETE"};
        List<Object[]> completed = Engine.calls("notifyRequestCompleted");
        // Exactly three completions, one per accepted request, so the two rejected calls produced
        // none.
        assertEquals(3, completed.size());
        // Completions come in submission order, each paired with its own request object and a
        // response whose method field names the HTTP verb.
        for (int i = 0; i < 3; i++)
        {
            assertSame(requests[i], completed.get(i)[0]);
            assertEquals(methods[i], ((GraphResponse) completed.get(i)[1]).getJSONObject().getString("method"));
        }

        // Logout clears the logged-in flag and both user fields at once, but the token-change
        // callback arrives only after idling, with a null token.
        m_Facebook.logout();
        assertFalse(m_Facebook.isLoggedIn());
        assertNull(m_Facebook.getUserId());
        assertNull(m_Facebook.getUserName());
        Game.idle();
        assertNull(Engine.last("notifyAccessTokenChanged")[0]);
    }

    @Test
    public void loginEndsInCancelOrError()
    {
        // Each login returns its own token; a cancelled screen reports only that token.
        Object token = m_Facebook.login(m_Activity);
        answer(Activity.RESULT_CANCELED);
        assertArrayEquals(new Object[] {token}, Engine.last("notifyLoginCancel"));

        token = m_Facebook.login(m_Activity);
        // The failure is primed while the screen still answers RESULT_OK, so the error comes from
        // the primed outcome and not from the result code. The message is only checked as a
        // substring.
        LoginManager.failNextLogin("no network");
        answer(Activity.RESULT_OK);
        Object[] error = Engine.last("notifyLoginError");
        assertSame(token, error[0]);
        assertTrue(((String) error[1]).contains("no network"));
        assertFalse(m_Facebook.isLoggedIn());
    }

    @Test
    public void postSharesALinkOneAtATimeAndReportsEachEndOnce()
    {
        // Only the link key is set; it reaches the share screen's intent as the link extra.
        Bundle link = new Bundle();
        link.putString("link", "https://example.com/level");
        Object token = m_Facebook.post(link);
        assertNotNull(token);
        // Shares run one at a time: a second post while the first is unanswered returns null.
        assertNull(m_Facebook.post(link));
        // Primes the next share to succeed with post id "post-1", which completion reports after
        // the token.
        ShareDialog.postNextShare("post-1");
        assertEquals("https://example.com/level", answer(Activity.RESULT_OK).getStringExtra("link"));
        // Exactly one completion for one share, so the answered screen is not reported twice.
        assertEquals(1, Engine.calls("notifyPostComplete").size());
        assertArrayEquals(new Object[] {token, "post-1"}, Engine.last("notifyPostComplete"));

        token = m_Facebook.post(link);
        answer(Activity.RESULT_CANCELED);
        assertArrayEquals(new Object[] {token}, Engine.last("notifyPostCancel"));

        token = m_Facebook.post(link);
        // Like login, a failed share is primed and answered RESULT_OK; only notifyPostError should
        // carry the token.
        ShareDialog.failNextShare("rejected");
        answer(Activity.RESULT_OK);
        assertSame(token, Engine.last("notifyPostError")[0]);
    }
}
