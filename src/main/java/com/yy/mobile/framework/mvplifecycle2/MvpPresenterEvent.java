/*
 * Lifecycle events a presenter emits, listed from view attach to view detach.
 */
package com.yy.mobile.framework.mvplifecycle2;

public enum MvpPresenterEvent {
    ATTACH,
    CREATE,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY,
    DETACH
}
