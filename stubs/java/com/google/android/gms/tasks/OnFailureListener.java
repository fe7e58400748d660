package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' task failure listener (Google Maven, not served here).
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
