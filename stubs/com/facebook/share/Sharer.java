// Stand-in for the Facebook SDK's Sharer: holds the result type of a share.
package com.facebook.share;

public interface Sharer
{
    final class Result
    {
        private final String m_PostId;

        public Result(String postId)
        {
            m_PostId = postId;
        }

        public String getPostId()
        {
            return m_PostId;
        }
    }
}
