package com.yanzhenjie.permission;

/**
 * The answer to a permission request: the permissions granted, or those denied.
 */
public interface Action<T> {
    void onAction(T data);
}
