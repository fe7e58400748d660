/*
 * Runnable that the monitor posts to the main thread to change one Lifecycle's observers: action 0
 * adds the observer, 1 and 2 both remove it, and any other value does nothing.
 */
package com.yy.mobile.http.memory;

import androidx.lifecycle.Lifecycle;

final class LifecycleTask implements Runnable {

    final InnerClassLeakMonitor.LifecycleObserverImpl observer;
    final int action;
    final Lifecycle lifecycle;

    LifecycleTask(Lifecycle lifecycle, InnerClassLeakMonitor.LifecycleObserverImpl observer, int action) {
        this.action = action;
        this.lifecycle = lifecycle;
        this.observer = observer;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                lifecycle.addObserver(observer);
                break;
            case 1:
                lifecycle.removeObserver(observer);
                break;
            case 2:
                lifecycle.removeObserver(observer);
                break;
            default:
                break;
        }
    }
}
