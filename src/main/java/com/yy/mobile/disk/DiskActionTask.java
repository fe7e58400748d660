/*
 * Defers one of five single-string disk, config or report operations until a thread or executor
 * runs it. The constructor fixes the string and an integer selector, and run() switches on the
 * selector, so one class serves all five operations.
 */
package com.yy.mobile.disk;

import com.yy.mobile.gc.stat.YYHiidoEventUtils;
import com.yy.sdk.crashreport.ReportUtils;

public final class DiskActionTask implements Runnable {

    public final String text;

    public final int kind;   //0:releaseCache 1:createLruCache 2:forceDeleteLruByTag 3:parseEventConfig 4:report

    public DiskActionTask(String text, int kind) {
        this.kind = kind;
        this.text = text;
    }

    @Override
    public final void run() {
        final int kind = this.kind;  // hoist field access
        final String text = this.text;  // hoist field access
        // Only 0 to 3 have their own cases; any other value, such as 4 or a negative number, falls
        // through to the report call.
        switch (kind) {
            case 0:
                DiskClearFacade.releaseCache(text);
                break;
            case 1:
                DiskClearFacade.createLruCache(text);
                break;
            case 2:
                DiskClearFacade.forceDeleteLruByTag(text);
                break;
            case 3:
                YYHiidoEventUtils.parseEventConfig(text);
                break;
            default:
                ReportUtils.report(text);
                break;
        }
    }

}
