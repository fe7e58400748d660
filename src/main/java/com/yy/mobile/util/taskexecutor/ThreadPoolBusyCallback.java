/*
 * Callback receiving a pool name, active count and list of waiting Runnables.
 */
package com.yy.mobile.util.taskexecutor;

import java.util.ArrayList;

public interface ThreadPoolBusyCallback {
    void onBusy(String name, int activeCount, ArrayList<Runnable> waitingQueue);
}
