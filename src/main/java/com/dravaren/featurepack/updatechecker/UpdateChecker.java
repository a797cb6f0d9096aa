/*
 * Asks the Play app update service, once at activity creation, whether a newer version of the app
 * is available, and keeps the answer in two flags that callers poll. The query is asynchronous:
 * onCreate only registers a success listener, so wasUpdateChecked stays false until that listener
 * has run, and isUpdateAvailable means something only after that. The remaining lifecycle methods
 * do nothing here beyond the base class.
 */
package com.dravaren.featurepack.updatechecker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravaren.module.ActivityModule;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;

public class UpdateChecker extends ActivityModule
{
    private String m_ApplicationId;
    private boolean m_isUpdateAvailable = false;
    /**
     * Set to true only on a successful query; a failed query leaves it false, so callers cannot
     * tell a failure from a query still pending.
     */
    private boolean m_wasUpdateChecked = false;

    private AppUpdateManager m_appUpdateManager;

    private Activity m_Activity = null;

    public void onCreate(Activity parent, Bundle savedInstanceState)
    {
        super.onCreate(parent, savedInstanceState);
        m_Activity = parent;

        m_appUpdateManager = AppUpdateManagerFactory.create(m_Activity);

        Task<AppUpdateInfo> appUpdateInfo = m_appUpdateManager.getAppUpdateInfo();

        appUpdateInfo.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>()
        {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo)
            {
                m_wasUpdateChecked = true;
                // Any state other than UPDATE_AVAILABLE, such as an update already in progress,
                // counts as no update.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE)
                {
                    m_isUpdateAvailable = true;
                }
                else
                {
                    m_isUpdateAvailable = false;
                }
            }
        });
    }

    public boolean wasUpdateChecked()
    {
       return m_wasUpdateChecked;
    }

    public boolean isUpdateAvailable()
    {
        return m_isUpdateAvailable;
    }

    public void start()
    {

    }

    public synchronized boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return super.onActivityResult(requestCode, resultCode, data);
    }

    public void onSaveInstanceState(Bundle outState)
    {

    }

    public void stop()
    {

    }

    public void pause()
    {

    }

    public void resume()
    {

    }

    public void destroy()
    {

    }

}
