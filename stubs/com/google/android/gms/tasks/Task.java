// Stand-in for Google Play services' Task: completes once with a result or an exception; listeners
// run when it completes, or at once when added afterwards.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners run at once on the completing thread, or on the adding thread when the task is already
 * complete; the real Task posts them to the main thread.
 */
public class Task<TResult>
{
    private final List<OnCompleteListener<TResult>> m_Listeners = new ArrayList<>();
    private boolean m_Complete;
    private TResult m_Result;
    private Exception m_Exception;

    void complete(TResult result, Exception exception)
    {
        List<OnCompleteListener<TResult>> listeners;
        synchronized (this)
        {
            if (m_Complete)
                throw new IllegalStateException("Task is already complete");
            m_Complete = true;
            m_Result = result;
            m_Exception = exception;
            listeners = new ArrayList<>(m_Listeners);
            m_Listeners.clear();
        }
        for (OnCompleteListener<TResult> listener : listeners)
            listener.onComplete(this);
    }

    public synchronized boolean isComplete()
    {
        return m_Complete;
    }

    public synchronized boolean isSuccessful()
    {
        return m_Complete && m_Exception == null;
    }

    public TResult getResult()
    {
        if (!m_Complete)
            throw new IllegalStateException("Task is not yet complete");
        if (m_Exception != null)
            throw new RuntimeExecutionException(m_Exception);
        return m_Result;
    }

    public Exception getException()
    {
        return m_Exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener)
    {
        synchronized (this)
        {
            if (!m_Complete)
            {
                m_Listeners.add(listener);
                return this;
            }
        }
        listener.onComplete(this);
        return this;
    }

    /**
     * Ignores the activity, unlike the real Task, which drops the listener when that activity
     * stops.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener)
    {
        return addOnCompleteListener(listener);
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener)
    {
        return addOnCompleteListener(task -> {
            if (task.isSuccessful())
                listener.onSuccess(task.m_Result);
        });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener)
    {
        return addOnCompleteListener(task -> {
            if (!task.isSuccessful())
                listener.onFailure(task.m_Exception);
        });
    }
}
