package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' task success listener (Google Maven, not served here).
 */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
