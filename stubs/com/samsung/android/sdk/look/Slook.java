// Stand-in for the Samsung Look SDK (a device): this machine has no Samsung edge screen, so
// initialize throws SsdkUnsupportedException and no feature is enabled.
package com.samsung.android.sdk.look;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Slook
{
    public void initialize(Context context) throws SsdkUnsupportedException
    {
        throw new SsdkUnsupportedException("This device is not a Samsung device with an edge screen.");
    }

    public boolean isFeatureEnabled(int type)
    {
        return false;
    }
}
