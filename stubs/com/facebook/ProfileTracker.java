// Stand-in for the Facebook SDK's ProfileTracker: from construction until stopTracking, hears each
// change of the current profile on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public abstract class ProfileTracker
{
    private boolean m_Tracking;

    public ProfileTracker()
    {
        m_Tracking = true;
        Profile.addTracker(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking()
    {
        m_Tracking = false;
        Profile.removeTracker(this);
    }

    void post(final Profile oldProfile, final Profile currentProfile)
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            if (m_Tracking)
                onCurrentProfileChanged(oldProfile, currentProfile);
        });
    }
}
