// Stand-in for AndroidX WorkManager's Worker: the work that runs at its time.
package androidx.work;

import android.content.Context;

public abstract class Worker
{
    private final WorkerParameters m_Params;

    public Worker(Context context, WorkerParameters params)
    {
        m_Params = params;
    }

    public final Data getInputData()
    {
        return m_Params.m_InputData;
    }

    public abstract Result doWork();

    public static final class Result
    {
        private Result() {}

        public static Result success()
        {
            return new Result();
        }
    }
}
