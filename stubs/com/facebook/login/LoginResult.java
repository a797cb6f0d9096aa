// Stand-in for the Facebook SDK's LoginResult: which of the requested permissions the user granted
// and which declined.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Collections;
import java.util.Set;

/**
 * Holds a login's token and read-only views of the granted and denied permissions, but has no
 * getAccessToken, unlike the Facebook SDK's LoginResult.
 */
public class LoginResult
{
    private final AccessToken m_AccessToken;
    private final Set<String> m_RecentlyGranted;
    private final Set<String> m_RecentlyDenied;

    LoginResult(AccessToken accessToken, Set<String> recentlyGranted, Set<String> recentlyDenied)
    {
        m_AccessToken = accessToken;
        m_RecentlyGranted = Collections.unmodifiableSet(recentlyGranted);
        m_RecentlyDenied = Collections.unmodifiableSet(recentlyDenied);
    }

    public Set<String> getRecentlyGrantedPermissions()
    {
        return m_RecentlyGranted;
    }

    public Set<String> getRecentlyDeniedPermissions()
    {
        return m_RecentlyDenied;
    }

    @Override
    public String toString()
    {
        return "LoginResult{" + m_AccessToken + ", granted " + m_RecentlyGranted + ", denied " + m_RecentlyDenied + "}";
    }
}
