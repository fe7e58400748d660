/*
 * Runnable posted to the core's handler that carries an action code and carries it out against the
 * core on that handler's thread. Code 0 dumps with the crash reason, 1 starts the core, 2
 * registers the analysis trigger as a process lifecycle observer, and any other code dumps as a
 * manual trigger.
 */
package com.yy.sdk.crashreport.hprof.javaoom;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.yy.sdk.crashreport.hprof.javaoom.monitor.TriggerReason;

/**
 * 提交任务给KOOM Core执行
 *
 */
public final class KOOMTask  implements Runnable {
    public final int action;
    public final KOOMInternal core;

    public KOOMTask(KOOMInternal core, int action) {
        this.action = action;
        this.core = core;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 : {
                // Starts the core first if needed; the dump follows only if start left the core
                // started and dumping is enabled.
                if (!core.started.get()) {
                    core.start();
                }
                if (core.started.get() && core.dumpEnabled.get()) {
                    core.heapDumpTrigger.trigger(com.yy.sdk.crashreport.hprof.javaoom.monitor.TriggerReason.dumpReason(TriggerReason.DumpReason.MANUAL_TRIGGER_ON_CRASH));
                }
                break;
            }
            case 1 :{
                // 启动
                core.start();
                break;
            }
            case 2 : {
                // Adding heapAnalysisTrigger as an observer lets it receive the app process's
                // lifecycle events.
                ProcessLifecycleOwner.get().getLifecycle().addObserver(core.heapAnalysisTrigger);
                break;
            }
            default: {
                if (!core.started.get()) {
                    core.start();
                }
                if (core.started.get() && core.dumpEnabled.get()) {
                    core.heapDumpTrigger.trigger(com.yy.sdk.crashreport.hprof.javaoom.monitor.TriggerReason.dumpReason(TriggerReason.DumpReason.MANUAL_TRIGGER));
                }
                break;
            }
        }
    }
}
