package com.google.android.gms.tasks;

/**
 * Stand-in for Play services Tasks' success listener (not served here).
 */
public interface OnSuccessListener<TResult>
{
    void onSuccess(TResult result);
}
