// Stand-in for Play Core's ReviewInfo: the ticket a review request hands out for one launch.
package com.google.android.play.core.review;

public class ReviewInfo
{
    private final ReviewManager m_Issuer;

    ReviewInfo(ReviewManager issuer)
    {
        m_Issuer = issuer;
    }

    ReviewManager issuer()
    {
        return m_Issuer;
    }
}
