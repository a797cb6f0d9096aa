package com.dravaren.spark.kernel;

import android.app.Activity;

/**
 * A web host for the activity, created by Kernel.createWebHost.
 */
public class WebHost
{
    private final Activity m_Activity;

    public WebHost(Activity activity)
    {
        m_Activity = activity;
    }
}
