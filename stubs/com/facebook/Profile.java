// Stand-in for the Facebook SDK's Profile: the signed-in user's id and name; the current profile is
// process-wide and every change is told to the active ProfileTrackers.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public final class Profile
{
    private static Profile s_Current;
    private static final List<ProfileTracker> s_Trackers = new ArrayList<>();

    private final String m_Id;
    private final String m_Name;

    public Profile(String id, String name)
    {
        m_Id = id;
        m_Name = name;
    }

    public static synchronized Profile getCurrentProfile()
    {
        return s_Current;
    }

    /** Makes the profile current (null: none); the trackers hear the change on the main looper. */
    public static void setCurrentProfile(Profile profile)
    {
        Profile old;
        List<ProfileTracker> trackers;
        synchronized (Profile.class)
        {
            old = s_Current;
            s_Current = profile;
            trackers = new ArrayList<>(s_Trackers);
        }
        if (old == profile)
            return;
        for (ProfileTracker tracker : trackers)
            tracker.post(old, profile);
    }

    public String getId()
    {
        return m_Id;
    }

    public String getName()
    {
        return m_Name;
    }

    @Override
    public String toString()
    {
        return "Profile{" + m_Id + ", " + m_Name + "}";
    }

    static synchronized void addTracker(ProfileTracker tracker)
    {
        if (!s_Trackers.contains(tracker))
            s_Trackers.add(tracker);
    }

    static synchronized void removeTracker(ProfileTracker tracker)
    {
        s_Trackers.remove(tracker);
    }

    static synchronized void reset()
    {
        s_Current = null;
        s_Trackers.clear();
    }
}
