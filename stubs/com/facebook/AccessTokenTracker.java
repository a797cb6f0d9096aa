// Stand-in for the Facebook SDK's AccessTokenTracker: from construction until stopTracking, hears
// each change of the current access token on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public abstract class AccessTokenTracker
{
    private boolean m_Tracking;

    public AccessTokenTracker()
    {
        m_Tracking = true;
        AccessToken.addTracker(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking()
    {
        m_Tracking = false;
        AccessToken.removeTracker(this);
    }

    void post(final AccessToken oldAccessToken, final AccessToken currentAccessToken)
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            if (m_Tracking)
                onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        });
    }
}
