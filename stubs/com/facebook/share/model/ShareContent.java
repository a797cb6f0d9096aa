// Stand-in for the Facebook SDK's ShareContent: the base of shareable content, with its link.
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent<P extends ShareContent<P, E>, E>
{
    private final Uri m_ContentUrl;

    protected ShareContent(Uri contentUrl)
    {
        m_ContentUrl = contentUrl;
    }

    public Uri getContentUrl()
    {
        return m_ContentUrl;
    }
}
