package com.google.android.gms.tasks;

/**
 * Stand-in for Play services Tasks' Task (not served here). The in-memory Firestore finishes its
 * work before it hands a task out, so every task is already complete and each listener runs as it
 * is added.
 */
public class Task<TResult>
{
    private final TResult m_result;
    private final Exception m_exception;

    Task(TResult result, Exception exception)
    {
        m_result = result;
        m_exception = exception;
    }

    public boolean isSuccessful()
    {
        return m_exception == null;
    }

    public TResult getResult()
    {
        if (m_exception != null) {
            throw new IllegalStateException(m_exception);
        }
        return m_result;
    }

    public Exception getException()
    {
        return m_exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener)
    {
        listener.onComplete(this);
        return this;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener)
    {
        if (isSuccessful()) {
            listener.onSuccess(m_result);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener)
    {
        if (!isSuccessful()) {
            listener.onFailure(m_exception);
        }
        return this;
    }
}
