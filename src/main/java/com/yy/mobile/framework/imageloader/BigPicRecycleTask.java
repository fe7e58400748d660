/*
 * Delayed task tagged with an Activity. It recycles that activity's big images, then removes
 * itself from BigPicRecycler's shared pending list so it is not cancelled later.
 */
package com.yy.mobile.framework.imageloader;

import android.app.Activity;

import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

class BigPicRecycleTask extends YYTaskExecutor.RunnableEx {
    @Override
    public final void run() {
        if (this.getTag() instanceof Activity) {
            BigPicRecycler.recycleActivity((Activity) this.getTag());
        }
        BigPicRecycler.getPendingTasks().remove(this);
    }

    public BigPicRecycleTask() {}
}
