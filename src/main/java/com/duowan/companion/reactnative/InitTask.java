/*
 * Runs exactly one parameterless static call per run(), chosen by the index fixed at construction,
 * so one Runnable class can be queued for many unrelated startup and monitoring jobs. The index
 * never changes after construction, so each instance always runs the same call, and running it
 * again repeats that call. Exceptions thrown by the chosen call are not caught here and reach
 * whatever executes the Runnable.
 */
package com.duowan.companion.reactnative;

import com.valtara.BlackBoxCore;
import com.yy.dorlania.preview.BeautyFormulaPanelView;
import com.yy.mobile.crash.LooperCrashCatcher;
import com.yy.mobile.disk.YYRevenueDiskMgr;
import com.yy.mobile.dns.NetStackCheck;
import com.yy.mobile.util.CommonUtilsKt;
import com.yy.sdk.crashreport.CrashHandler;
import com.yy.sdk.crashreport.CrashReport;
import com.yy.sdk.crashreport.anr.CustomPrinter;
import com.yy.sdk.crashreport.anr.IdleHandlerMonitor;

/**
 * Runnable that runs one of several static tasks, chosen by the index given to the constructor.
 */
public final class InitTask implements Runnable {
    /**
     * Values 0 to 13 each select one call; every other value, including negatives and anything
     * from 14 up, falls to the default idle-handler check.
     */
    public final int which;

    public InitTask(int value) {
        this.which = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each case returns right after its call, so nothing falls through; for example, which = 6
        // runs only NetStackCheck.retryCheck and none of the neighbouring NetStackCheck calls.
        switch (this.which) {
            case 0: {
                ReactNativeInit.runAsyncInit();
                return;
            }
            case 1: {
                BlackBoxCore.a();
                return;
            }
            case 2: {
                BeautyFormulaPanelView.runPanelTask();
                return;
            }
            case 3: {
                LooperCrashCatcher.loopWithCatcher();
                return;
            }
            case 4: {
                YYRevenueDiskMgr.runDiskCheck();
                return;
            }
            case 5: {
                NetStackCheck.startCheck();
                return;
            }
            case 6: {
                NetStackCheck.retryCheck();
                return;
            }
            case 7: {
                NetStackCheck.checkNow();
                return;
            }
            case 8: {
                NetStackCheck.finishCheck();
                return;
            }
            case 9: {
                CommonUtilsKt.runCommonTask();
                return;
            }
            case 10: {
                CrashHandler.handlePendingCrash();
                return;
            }
            case 11: {
                CrashReport.uploadPendingReports();
                return;
            }
            case 12: {
                CrashReport.cleanOldReports();
                return;
            }
            case 13: {
                CustomPrinter.dumpMessage();
                return;
            }
            default: {
                IdleHandlerMonitor.checkIdleHandlers();
                return;
            }
        }
    }
}
