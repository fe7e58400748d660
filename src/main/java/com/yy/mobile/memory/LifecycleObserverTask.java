/*
 * Runnable posted on the monitor's main-thread Handler that applies one observer change to a
 * Lifecycle, chosen by flag: 0 detaches, 1 attaches, and any other value detaches through
 * detachObserverLater. This keeps every attach and detach on the main looper.
 */
package com.yy.mobile.memory;

import androidx.lifecycle.Lifecycle;

final class LifecycleObserverTask implements Runnable {
    private final Lifecycle lifecycle;
    private final InnerClassLeakMonitor.LifecycleObserverImpl observer;
    private final int flag;

    LifecycleObserverTask(Lifecycle lifecycle, InnerClassLeakMonitor.LifecycleObserverImpl observer, int flag) {
        this.flag = flag;
        this.lifecycle = lifecycle;
        this.observer = observer;
    }

    @Override
    public void run() {
        switch (flag) {
            case 0:
                InnerClassLeakMonitor.detachObserver(lifecycle, observer);
                break;
            case 1:
                InnerClassLeakMonitor.attachObserver(lifecycle, observer);
                break;
            default:
                InnerClassLeakMonitor.detachObserverLater(lifecycle, observer);
                break;
        }
    }
}
