// Stand-in for Google Play services' TaskCompletionSource: the side that completes a Task.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult>
{
    private final Task<TResult> m_Task = new Task<>();

    public Task<TResult> getTask()
    {
        return m_Task;
    }

    public void setResult(TResult result)
    {
        m_Task.complete(result, null);
    }

    public void setException(Exception exception)
    {
        m_Task.complete(null, exception);
    }
}
