package com.yy.dorlania.satellite;

import java.util.concurrent.ThreadFactory;

import tv.athena.klog.hide.util.LogManager;

/**
 * kind is fixed at construction. Only 0 selects the CPU thread, so 1, -1 or any other value gives
 * a log thread.
 */
public final class SatelliteThreadFactory implements ThreadFactory {
    public final int kind;

    public SatelliteThreadFactory(int kind) {
        this.kind = kind;
    }

    // kind 0 creates a CPU sampling thread, any other kind a log thread
    @Override
    public final Thread newThread(Runnable runnable) {
        switch (kind) {
            case 0:
                return SatelliteCpuDelegate.newCpuThread(runnable);
            default:
                return LogManager.newLogThread(runnable);
        }
    }
}
