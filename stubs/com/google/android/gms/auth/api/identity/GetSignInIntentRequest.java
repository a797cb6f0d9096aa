// Stand-in for Google Identity's GetSignInIntentRequest: the server client id to sign in for.
package com.google.android.gms.auth.api.identity;

/**
 * Holds only the server client id; the real builder also takes a nonce.
 */
public class GetSignInIntentRequest
{
    private final String m_ServerClientId;

    private GetSignInIntentRequest(String serverClientId)
    {
        m_ServerClientId = serverClientId;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    String getServerClientId()
    {
        return m_ServerClientId;
    }

    public static class Builder
    {
        private String m_ServerClientId;

        private Builder()
        {
        }

        public Builder setServerClientId(String serverClientId)
        {
            m_ServerClientId = serverClientId;
            return this;
        }

        public GetSignInIntentRequest build()
        {
            return new GetSignInIntentRequest(m_ServerClientId);
        }
    }
}
