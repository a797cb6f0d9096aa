// Stand-in for Play Core's AppUpdateManager: the store offers no update unless a test offers a
// version code higher than the installed app's.
package com.google.android.play.core.appupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManager
{
    // Version code the store offers; 0 means the store offers nothing.
    private static volatile long s_OfferedVersionCode = 0;

    private final Context m_Context;

    AppUpdateManager(Context context)
    {
        m_Context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Test hook: the store offers this version code from now on (0 or less: no offer).
     */
    public static void offerVersionCode(long versionCode)
    {
        s_OfferedVersionCode = Math.max(0, versionCode);
    }

    /**
     * Test hook: the store offers nothing again.
     */
    public static void clearOfferedVersionCode()
    {
        s_OfferedVersionCode = 0;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo()
    {
        final TaskCompletionSource<AppUpdateInfo> source = new TaskCompletionSource<>();
        final long offered = s_OfferedVersionCode;
        new Handler(Looper.getMainLooper()).post(() -> {
            long installed;
            try
            {
                PackageInfo info = m_Context.getPackageManager().getPackageInfo(m_Context.getPackageName(), 0);
                installed = info.getLongVersionCode();
            }
            catch (Exception e)
            {
                source.setException(e);
                return;
            }
            int availability = offered > installed
                    ? UpdateAvailability.UPDATE_AVAILABLE
                    : UpdateAvailability.UPDATE_NOT_AVAILABLE;
            source.setResult(new AppUpdateInfo(availability));
        });
        return source.getTask();
    }
}
