// Stand-in for AndroidX WorkManager's WorkerParameters: what a worker is built with.
package androidx.work;

public final class WorkerParameters
{
    final Data m_InputData;

    WorkerParameters(Data inputData)
    {
        m_InputData = inputData;
    }
}
