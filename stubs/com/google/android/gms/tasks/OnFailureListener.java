package com.google.android.gms.tasks;

/**
 * Stand-in for Play services Tasks' failure listener (not served here).
 */
public interface OnFailureListener
{
    void onFailure(Exception e);
}
