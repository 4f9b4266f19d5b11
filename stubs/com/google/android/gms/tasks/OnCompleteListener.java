package com.google.android.gms.tasks;

/**
 * Stand-in for Play services Tasks' completion listener (not served here).
 */
public interface OnCompleteListener<TResult>
{
    void onComplete(Task<TResult> task);
}
