/*
 * Runnable behind watchObjectAsync. Mode 0, used for DownLoadParams, calls watchObjectSafely,
 * which logs and ignores any Throwable. Any other mode calls watchObject, so exceptions reach the
 * executor running the task.
 */
package com.yy.mobile.http.memory;

final class ObjectWatchTask implements Runnable {
    final int mode;
    final InnerClassLeakMonitor monitor;
    final Object target;
    final InnerClassLeakMonitor.LeakListener listener;
    final boolean firstOnly;

    ObjectWatchTask(InnerClassLeakMonitor monitor, Object target, InnerClassLeakMonitor.LeakListener listener, boolean firstOnly, int mode) {
        this.mode = mode;
        this.monitor = monitor;
        this.target = target;
        this.listener = listener;
        this.firstOnly = firstOnly;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                monitor.watchObjectSafely(target, listener, firstOnly);
                break;
            default:
                monitor.watchObject(target, listener, firstOnly);
                break;
        }
    }
}
