/*
 * Runnable behind watchMonitorableAsync. Mode 0, used for DownLoadParams, calls
 * watchMonitorableSafely, which logs and ignores any Throwable. Other modes call watchMonitorable,
 * so errors reach the executor. getWatchObjects is read when the task runs, not when it is queued.
 */
package com.yy.mobile.http.memory;

final class MonitorableWatchTask implements Runnable {
    final int mode;
    final InnerClassLeakMonitor monitor;
    final InnerClassLeakMonitor.IMonitorable monitorable;
    final InnerClassLeakMonitor.LeakListener listener;
    final boolean firstOnly;

    MonitorableWatchTask(InnerClassLeakMonitor monitor, InnerClassLeakMonitor.IMonitorable monitorable, InnerClassLeakMonitor.LeakListener listener, boolean firstOnly, int mode) {
        this.mode = mode;
        this.monitor = monitor;
        this.monitorable = monitorable;
        this.listener = listener;
        this.firstOnly = firstOnly;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                monitor.watchMonitorableSafely(monitorable, listener, firstOnly);
                break;
            default:
                monitor.watchMonitorable(monitorable, listener, firstOnly);
                break;
        }
    }
}
