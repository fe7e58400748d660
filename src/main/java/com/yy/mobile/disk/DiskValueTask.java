/*
 * Defers a call that takes a timestamp plus a payload whose type depends on kind. The payload is a
 * String for setting the LRU max size at kind 0, and a PerformanceHandler for frame dispatch
 * otherwise.
 */
package com.yy.mobile.disk;

import tv.athena.live.videoeffect.engine.statistic.PerformanceHandler;

public final class DiskValueTask implements Runnable {

    public final Object payload;

    public final int kind;   //0:setLruMaxSize 1:dispatchFrame

    public final long time;

    public DiskValueTask(Object payload, long time, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.time = time;
    }

    @Override
    public final void run() {
        // The caller must pair kind with a matching payload; a mismatch fails with
        // ClassCastException in the cast below.
        switch (this.kind) {
            case 0:
                final String text = (String) this.payload;  // hoist field access
                DiskClearFacade.setLruMaxSize(time, text);
                break;
            default:
                final PerformanceHandler handler = (PerformanceHandler) this.payload;
                PerformanceHandler.dispatchFrame(handler, time);
                break;
        }
    }
}
