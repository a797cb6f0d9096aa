// Stand-in for the Facebook SDK's AccessToken: the signed-in user's token and permissions; the
// current token is process-wide and every change is told to the active AccessTokenTrackers.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class AccessToken
{
    private static AccessToken s_Current;
    private static final List<AccessTokenTracker> s_Trackers = new ArrayList<>();

    private final String m_Token;
    private final String m_UserId;
    private final Set<String> m_Permissions;
    private final Set<String> m_DeclinedPermissions;
    private final long m_LastRefresh;

    public AccessToken(String token, String userId, Collection<String> permissions, Collection<String> declinedPermissions)
    {
        m_Token = token;
        m_UserId = userId;
        m_Permissions = Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
        m_DeclinedPermissions = Collections.unmodifiableSet(new LinkedHashSet<>(declinedPermissions));
        m_LastRefresh = System.currentTimeMillis();
    }

    public static synchronized AccessToken getCurrentAccessToken()
    {
        return s_Current;
    }

    /** Makes the token current (null: none); the trackers hear the change on the main looper. */
    public static void setCurrentAccessToken(AccessToken token)
    {
        AccessToken old;
        List<AccessTokenTracker> trackers;
        synchronized (AccessToken.class)
        {
            old = s_Current;
            s_Current = token;
            trackers = new ArrayList<>(s_Trackers);
        }
        if (old == token)
            return;
        for (AccessTokenTracker tracker : trackers)
            tracker.post(old, token);
    }

    /** On the main looper, replaces a current token by a refreshed copy of it; none, nothing. */
    public static void refreshCurrentAccessTokenAsync()
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            AccessToken current = getCurrentAccessToken();
            if (current != null)
            {
                setCurrentAccessToken(new AccessToken(current.m_Token, current.m_UserId,
                        current.m_Permissions, current.m_DeclinedPermissions));
            }
        });
    }

    public Set<String> getPermissions()
    {
        return m_Permissions;
    }

    // Readable by tests.
    public String getToken()
    {
        return m_Token;
    }

    public String getUserId()
    {
        return m_UserId;
    }

    public Set<String> getDeclinedPermissions()
    {
        return m_DeclinedPermissions;
    }

    @Override
    public String toString()
    {
        return "AccessToken{user " + m_UserId + ", permissions " + m_Permissions + ", refreshed " + m_LastRefresh + "}";
    }

    static synchronized void addTracker(AccessTokenTracker tracker)
    {
        if (!s_Trackers.contains(tracker))
            s_Trackers.add(tracker);
    }

    static synchronized void removeTracker(AccessTokenTracker tracker)
    {
        s_Trackers.remove(tracker);
    }

    static synchronized void reset()
    {
        s_Current = null;
        s_Trackers.clear();
    }
}
