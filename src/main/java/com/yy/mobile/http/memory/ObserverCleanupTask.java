/*
 * Runs 100 ms after the owner's ON_DESTROY. checkLeak must come before unwatchAsync, because
 * unwatching removes the map entry that checkLeak looks up.
 */
package com.yy.mobile.http.memory;

final class ObserverCleanupTask implements Runnable {

    final InnerClassLeakMonitor.LifecycleObserverImpl observer;

    ObserverCleanupTask(InnerClassLeakMonitor.LifecycleObserverImpl observer) {
        this.observer = observer;
    }

    @Override
    public final void run() {
        InnerClassLeakMonitor monitor = InnerClassLeakMonitor.getInstance();
        Object watchedObject = observer.watchedObject;
        monitor.checkLeak(watchedObject);
        monitor.unwatchAsync(watchedObject);
    }
}
