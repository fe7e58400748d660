/*
 * Lets an RxJava Disposable act as a kotlinx coroutines DisposableHandle. On dispose, an index of
 * 0 routes the Disposable to SchedulerCoroutineDispatcher.disposeScheduledTask, and any other
 * value routes it to disposeCancelled.
 */
package com.yy.mobile.framework.rx;

import io.reactivex.disposables.Disposable;

import kotlinx.coroutines.DisposableHandle;

public final class DisposableHandleAdapter implements DisposableHandle {
    public final Disposable disposable;

    @Override
    public final void dispose() {
        if (index == 0) {
            SchedulerCoroutineDispatcher.disposeScheduledTask(disposable);
        } else {
            SchedulerCoroutineDispatcher.disposeCancelled(disposable);
        }
    }
    public final int index;

    public DisposableHandleAdapter(Disposable disposable,int index) {
        this.index = index;
        this.disposable = disposable;
    }
}
