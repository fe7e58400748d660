/*
 * Activity lifecycle hooks that drive BigPicRecycler. A stop schedules a delayed recycle of the
 * activity's big images. A resume cancels that pending task and restores the images, and a destroy
 * cancels the task without restoring.
 */
package com.yy.mobile.framework.imageloader;

import android.app.Activity;

import com.yy.mobile.framework.simple.SimpleActivityLifecycleCallbacks;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.util.Iterator;

class BigPicRecyclerLifecycleCallbacks extends SimpleActivityLifecycleCallbacks {
    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Only the first task tagged with this activity is cancelled. The loop breaks right after
        // removing it from the list, so the iterator never advances past a structural change.
        Iterator iterator = BigPicRecycler.getPendingTasks().iterator();
        do {
            if (!iterator.hasNext()) {
                return;
            }

            YYTaskExecutor.RunnableEx runnableEx = (YYTaskExecutor.RunnableEx) iterator.next();
            if (runnableEx.getTag() != activity) {
                continue;
            }

            YYTaskExecutor.cancelIdleTask(runnableEx);
            BigPicRecycler.getPendingTasks().remove(runnableEx);
            break;
        } while (true);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        Iterator iterator = BigPicRecycler.getPendingTasks().iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }

            YYTaskExecutor.RunnableEx runnableEx = (YYTaskExecutor.RunnableEx) iterator.next();
            if (runnableEx.getTag() != activity) {
                continue;
            }

            YYTaskExecutor.cancelIdleTask(runnableEx);
            BigPicRecycler.getPendingTasks().remove(runnableEx);
            break;
        } while (true);
        BigPicRecycler.restoreActivity(activity);
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        // recycle the stopped activity's big images after a delay unless it comes back first
        YYTaskExecutor.RunnableEx task = new BigPicRecycleTask();
        // The tag lets resume and destroy find this task by activity identity.
        task.setTag(activity);
        BigPicRecycler.getPendingTasks().add(task);
        YYTaskExecutor.postDelayed(task, 5000L);
    }
}
