// Stand-in for Google Identity's SignInCredential: the signed-in account's id and ID token.
package com.google.android.gms.auth.api.identity;

public class SignInCredential
{
    private final String m_Id;
    private final String m_GoogleIdToken;

    SignInCredential(String id, String googleIdToken)
    {
        m_Id = id;
        m_GoogleIdToken = googleIdToken;
    }

    public String getId()
    {
        return m_Id;
    }

    public String getGoogleIdToken()
    {
        return m_GoogleIdToken;
    }
}
