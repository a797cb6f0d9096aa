// Stand-in for Play Core's AppUpdateInfo: the answer of an update check.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo
{
    private final int m_UpdateAvailability;

    AppUpdateInfo(int updateAvailability)
    {
        m_UpdateAvailability = updateAvailability;
    }

    public int updateAvailability()
    {
        return m_UpdateAvailability;
    }
}
