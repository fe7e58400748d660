/*
 * Defers one of two calls that take a boolean and a count: a disk-usage report on a YYDiskMgr or a
 * request removal on an ImageLoaderModule. The constructor overload picks kind from the target's
 * type, and run() casts target back to that type.
 */
package com.yy.mobile.disk;

import com.yy.mobile.rn.glide.modules.ImageLoaderModule;

public final class DiskImageTask implements Runnable {

    public final Object target;
    public final boolean flag;
    public final int count;

    public final int kind;   //0:manager 1:module

    public DiskImageTask(YYDiskMgr target, boolean flag, int count) {
        this.kind = 0;
        this.target = target;
        this.flag = flag;
        this.count = count;
    }

    /**
     * The count-then-flag parameter order only distinguishes this overload from the manager one;
     * both store the same fields.
     */
    public DiskImageTask(ImageLoaderModule target, int count, boolean flag) {
        this.kind = 1;
        this.target = target;
        this.count = count;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                final boolean flag = this.flag;  // hoist field access
                final int count = this.count;  // hoist field access
                YYDiskMgr.reportDiskUsageAsync((YYDiskMgr)target, flag, count);
                return;
            default:
                final ImageLoaderModule module = (ImageLoaderModule) target;
                final int count1 = this.count;  // hoist field access
                final boolean flag1 = this.flag;  // hoist field access
                ImageLoaderModule.invokeRemoveRequest(module, count1, flag1);
                return;
        }
    }

}
