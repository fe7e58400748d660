/*
 * Defers a whole-manager operation on a YYDiskMgr to a background runner: kind 0 runs the
 * automatic deletion, and every other kind clears the disk.
 */
package com.yy.mobile.disk;

public final class DiskMgrTask implements Runnable {

    public final YYDiskMgr manager;

    public final int kind;   //0:runAutoDelete 1:clearDisk

    public DiskMgrTask(YYDiskMgr manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        final int kind = this.kind;  // hoist field access
        final YYDiskMgr manager = this.manager;  // hoist field access
        switch (kind) {
            case 0:
                YYDiskMgr.runAutoDelete(manager);
                break;
            default:
                YYDiskMgr.clearDisk(manager);
                break;
        }
    }

}
