/*
 * Robolectric shadow of Facebook: each @Implementation replaces the Facebook instance method of
 * the same signature. The login, post, profile, access-token and Graph-request notices therefore
 * skip their real bodies and pass the method name and their arguments to Engine.record. These are
 * instance methods, matching the shadowed ones, so Robolectric calls them on the shadow paired
 * with each Facebook object.
 */
package com.dravaren.test;

import com.dravaren.featurepack.facebook.Facebook;
import com.facebook.AccessToken;
import com.facebook.GraphResponse;
import com.facebook.Profile;

import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Facebook.class)
public class ShadowFacebook
{
    @Implementation
    protected void notifyLoginComplete(Object token, Set<String> granted, Set<String> denied)
    {
        // The first recorded argument is the token, then the granted set and the denied set, and
        // tests read them back by those positions.
        Engine.record("notifyLoginComplete", token, granted, denied);
    }

    @Implementation
    protected void notifyLoginError(Object token, String error)
    {
        Engine.record("notifyLoginError", token, error);
    }

    @Implementation
    protected void notifyLoginCancel(Object token)
    {
        Engine.record("notifyLoginCancel", token);
    }

    @Implementation
    protected void notifyPostComplete(Object token, String postId)
    {
        Engine.record("notifyPostComplete", token, postId);
    }

    @Implementation
    protected void notifyPostError(Object token, String error)
    {
        Engine.record("notifyPostError", token, error);
    }

    @Implementation
    protected void notifyPostCancel(Object token)
    {
        Engine.record("notifyPostCancel", token);
    }

    @Implementation
    protected void notifyProfileChanged(Profile profile)
    {
        Engine.record("notifyProfileChanged", profile);
    }

    @Implementation
    protected void notifyAccessTokenChanged(AccessToken accessToken)
    {
        Engine.record("notifyAccessTokenChanged", accessToken);
    }

    @Implementation
    protected void notifyRequestCompleted(Object token, GraphResponse response)
    {
        // The whole GraphResponse is recorded as one argument, not any field taken from it.
        Engine.record("notifyRequestCompleted", token, response);
    }
}
