// Stand-in for AndroidX WorkManager's OneTimeWorkRequest: a worker class, its input, its delay and
// tags (kept by nobody, since no caller looks work up by tag).
package androidx.work;

import java.util.concurrent.TimeUnit;

public final class OneTimeWorkRequest
{
    final Class<? extends Worker> m_WorkerClass;
    final long m_InitialDelayMillis;
    final Data m_InputData;

    private OneTimeWorkRequest(Builder builder)
    {
        m_WorkerClass = builder.m_WorkerClass;
        m_InitialDelayMillis = builder.m_InitialDelayMillis;
        m_InputData = builder.m_InputData;
    }

    public static final class Builder
    {
        private final Class<? extends Worker> m_WorkerClass;
        private long m_InitialDelayMillis;
        private Data m_InputData = new Data.Builder().build();

        public Builder(Class<? extends Worker> workerClass)
        {
            m_WorkerClass = workerClass;
        }

        public Builder setInitialDelay(long duration, TimeUnit timeUnit)
        {
            m_InitialDelayMillis = timeUnit.toMillis(duration);
            return this;
        }

        public Builder setInputData(Data inputData)
        {
            m_InputData = inputData;
            return this;
        }

        public Builder addTag(String tag)
        {
            return this;
        }

        public OneTimeWorkRequest build()
        {
            // Builds no work id, unlike the library, which gives each request a random UUID.
            return new OneTimeWorkRequest(this);
        }
    }
}
