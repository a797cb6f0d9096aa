// Stand-in for the Facebook SDK's ShareDialog: show starts the share screen for a result
// (CallbackManager.SHARE_REQUEST_CODE); when the result comes through the CallbackManager the user
// has cancelled, unless a test's own call posted (or made the share fail) before it arrived.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog
{
    /** Action of the intent a share starts; extras "link" and, for a link, "quote". */
    public static final String ACTION_SHARE = "com.facebook.standin.SHARE";

    private static String s_NextPostId;
    private static String s_NextError;

    private final Activity m_Activity;
    private ShareContent<?, ?> m_Pending;

    public ShareDialog(Activity activity)
    {
        m_Activity = activity;
    }

    /** Link content is the kind this dialog shares. */
    public static boolean canShow(Class<? extends ShareContent<?, ?>> contentType)
    {
        return contentType != null && ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback)
    {
        callbackManager.registerHandler(CallbackManager.SHARE_REQUEST_CODE,
                (resultCode, data) -> onResult(data, callback));
    }

    public void show(ShareContent<?, ?> content)
    {
        Intent intent = new Intent(ACTION_SHARE);
        if (content.getContentUrl() != null)
            intent.putExtra("link", content.getContentUrl().toString());
        if (content instanceof ShareLinkContent)
            intent.putExtra("quote", ((ShareLinkContent) content).getQuote());
        m_Activity.startActivityForResult(intent, CallbackManager.SHARE_REQUEST_CODE);
        synchronized (ShareDialog.class)
        {
            m_Pending = content;
        }
    }

    private boolean onResult(Intent data, FacebookCallback<Sharer.Result> callback)
    {
        String error;
        String postId = null;
        synchronized (ShareDialog.class)
        {
            if (m_Pending == null)
                return false;
            m_Pending = null;
            error = s_NextError;
            s_NextError = null;
            if (error == null && data != null)
                error = data.getStringExtra(CallbackManager.EXTRA_ERROR);
            if (error == null)
            {
                postId = s_NextPostId;
                s_NextPostId = null;
            }
        }

        if (error != null)
            callback.onError(new FacebookException(error));
        else if (postId == null)
            callback.onCancel();
        else
            callback.onSuccess(new Sharer.Result(postId));
        return true;
    }

    // ---------- Test hooks ----------

    /** The user posts on the next share screen whose result arrives; the result has this post id. */
    public static synchronized void postNextShare(String postId)
    {
        s_NextPostId = postId;
    }

    /** The next share result to arrive ends with onError(new FacebookException(message)). */
    public static synchronized void failNextShare(String message)
    {
        s_NextError = message;
    }

    /** Forgets the settings above. */
    public static synchronized void reset()
    {
        s_NextPostId = null;
        s_NextError = null;
    }
}
