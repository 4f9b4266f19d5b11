package com.google.android.gms.tasks;

/**
 * Stand-in for Play services Tasks' factory of finished tasks (not served here).
 */
public class Tasks
{
    public static <TResult> Task<TResult> forResult(TResult result)
    {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e)
    {
        return new Task<>(null, e);
    }
}
