/*
 * Runnable behind unwatchAsync. Mode 0 calls unwatch and any other mode calls unwatchOnDestroy;
 * both remove the map entry and post observer removal.
 */
package com.yy.mobile.http.memory;

final class MonitorTask implements Runnable {
    final int mode;
    final InnerClassLeakMonitor monitor;
    final Object target;

    MonitorTask(InnerClassLeakMonitor monitor, Object target, int mode) {
        this.mode = mode;
        this.monitor = monitor;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                monitor.unwatch(target);
                break;
            default:
                monitor.unwatchOnDestroy(target);
                break;
        }
    }
}
