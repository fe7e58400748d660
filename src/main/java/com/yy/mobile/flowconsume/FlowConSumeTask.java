/*
 * Runnable that passes one key to a FlowConSumeMgr on whatever thread runs it. The constructor
 * chosen fixes the mode, and run uses that mode to call the yyp-request recorder or the
 * flow-consumption recorder.
 */
package com.yy.mobile.flowconsume;

public final class FlowConSumeTask implements Runnable {
    // 0: record a yyp request, otherwise record flow consumption
    public final int mode;
    public final FlowConSumeMgr mgr;
    public final String key;

    /**
     * Only the argument order picks the mode: (mgr, key) sets mode 1, so run records flow
     * consumption.
     */
    public FlowConSumeTask(FlowConSumeMgr mgr, String key) {
        this.mode = 1;
        this.mgr = mgr;
        this.key = key;
    }

    /**
     * (key, mgr) sets mode 0, so run records a yyp request.
     */
    public FlowConSumeTask(String key, FlowConSumeMgr mgr) {
        this.mode = 0;
        this.key = key;
        this.mgr = mgr;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                FlowConSumeMgr.recordYypRequest(this.mgr, this.key);
                return;
            default:
                FlowConSumeMgr.recordFlowConsume(this.mgr, this.key);
                return;
        }
    }
}
