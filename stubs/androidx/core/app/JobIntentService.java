// Stand-in for AndroidX Core's JobIntentService: enqueueWork starts the named service with the
// work intent.
package androidx.core.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public abstract class JobIntentService extends Service
{
    public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work)
    {
        context.startService(new Intent(work).setComponent(new ComponentName(context, cls)));
    }
}
