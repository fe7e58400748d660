/*
 * Defers a size query on a YYDiskMgr whose result goes to a Kotlin one-argument callback: kind 0
 * asks for the folder size and any other kind asks for the disk size.
 */
package com.yy.mobile.disk;

import kotlin.jvm.functions.Function1;

public final class DiskMgrCallbackTask implements Runnable {

    public final Function1 callback;
    public final YYDiskMgr manager;

    public final int kind;   //0:getFolderSize 1:getDiskSizeAsync

    public DiskMgrCallbackTask(YYDiskMgr manager, Function1 callback, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final Function1 callback = this.callback;  // hoist field access
        final YYDiskMgr manager = this.manager;  // hoist field access
        // Both branches get the same manager and callback, so kind alone picks the query.
        switch (this.kind) {
            case 0:
                YYDiskMgr.getFolderSize(manager, callback);
                break;
            default:
                YYDiskMgr.getDiskSizeAsync(manager, callback);
                break;
        }
    }

}
