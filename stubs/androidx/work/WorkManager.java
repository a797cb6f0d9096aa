// Stand-in for AndroidX WorkManager: a unique work's Worker runs on the main looper after its
// initial delay; REPLACE drops the pending work of that name, and cancelUniqueWork cancels it.
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

public final class WorkManager
{
    private static final String TAG = "WorkManager";
    private static WorkManager s_Instance;

    private final Context m_Context;
    private final Handler m_Handler = new Handler(Looper.getMainLooper());

    private WorkManager(Context context)
    {
        m_Context = context;
    }

    public static synchronized WorkManager getInstance(Context context)
    {
        // One WorkManager an application, on its main looper.
        if (s_Instance == null || s_Instance.m_Context != context.getApplicationContext()
                || s_Instance.m_Handler.getLooper() != Looper.getMainLooper())
            s_Instance = new WorkManager(context.getApplicationContext());
        return s_Instance;
    }

    public void enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy policy, OneTimeWorkRequest request)
    {
        // REPLACE, the only policy, drops the pending work of that name.
        cancelUniqueWork(uniqueWorkName);
        long delay = Math.max(0, request.m_InitialDelayMillis);
        m_Handler.postAtTime(() -> run(request), uniqueWorkName.intern(), SystemClock.uptimeMillis() + delay);
    }

    public void cancelUniqueWork(String uniqueWorkName)
    {
        m_Handler.removeCallbacksAndMessages(uniqueWorkName.intern());
    }

    private void run(OneTimeWorkRequest request)
    {
        try
        {
            Worker worker = request.m_WorkerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(m_Context, new WorkerParameters(request.m_InputData));
            worker.doWork();
        }
        catch (ReflectiveOperationException e)
        {
            Log.e(TAG, "Cannot run " + request.m_WorkerClass.getName(), e);
        }
    }
}
