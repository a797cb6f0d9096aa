// Stand-in for the Facebook SDK's ShareLinkContent: a link to share, with a quote.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Builds a link share holding only a URL and a quote, without the SDK builder's hashtag, people,
 * place and ref setters.
 */
public final class ShareLinkContent extends ShareContent<ShareLinkContent, ShareLinkContent.Builder>
{
    private final String m_Quote;

    private ShareLinkContent(Builder builder)
    {
        super(builder.m_ContentUrl);
        m_Quote = builder.m_Quote;
    }

    public String getQuote()
    {
        return m_Quote;
    }

    public static final class Builder
    {
        private Uri m_ContentUrl;
        private String m_Quote;

        public Builder setContentUrl(Uri contentUrl)
        {
            m_ContentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote)
        {
            m_Quote = quote;
            return this;
        }

        public ShareLinkContent build()
        {
            return new ShareLinkContent(this);
        }
    }
}
