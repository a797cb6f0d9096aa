package com.dravaren.spark.kernel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.safedk.android.utils.Logger;

public class ScheduleWorker extends Worker
{
    String TAG = "ScheduleWorker";

    Context m_Context;

    public ScheduleWorker(Context context, WorkerParameters params)
    {
        super(context, params);
        m_Context = context;
    }

    @Override
    public Result doWork()
    {
        String payload = getInputData().getString("uri");

        Uri uri = Uri.parse(payload);
        Log.d(TAG, "doWork: " + payload);

        if (uri.getScheme().compareTo("scheduler") == 0 && uri.getHost().compareTo("start_service") == 0)
        {
            Intent intent = new Intent();
            String className = uri.getQueryParameter("class");
            // An unknown class name is only logged, and the work still returns success.
            try
            {
                Class<?> objectClass = Class.forName(className);
                String serviceUriString  = uri.getQueryParameter("payload");

                Uri serviceUri = Uri.parse(Uri.decode(serviceUriString));

                intent.setData(serviceUri);
                JobIntentService.enqueueWork(m_Context, objectClass, 0, intent);

            }
            catch (ClassNotFoundException e)
            {
                Log.e(TAG, "Class not found exception: " + className);
            }
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(m_Context, intent);
        }

        return Result.success();
    }

    /**
     * Logs a fixed call marker, then starts the activity unless the intent is null.
     */
    public static void startActivity(Context context, Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null){ return; }
        context.startActivity(intent);
    }
}
