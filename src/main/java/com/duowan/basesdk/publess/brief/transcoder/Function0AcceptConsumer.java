/*
 * Forwards an emitted value, with the stored Function0, to one of four static release helpers.
 * This lets the same task serve as the transform, error or success callback of an RxJava chain.
 */
package com.duowan.basesdk.publess.brief.transcoder;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function0;

/**
 * Consumer whose kind selects which task callback receives the accepted value.
 */
public final class Function0AcceptConsumer implements Consumer {
    public final int kind;
    public final Function0 task;

    public Function0AcceptConsumer(int kind, Function0 task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void accept(Object obj) {

        // Kinds 1 and 3 cast the value to Throwable and kind 0 to ElementTransform, while kind 2
        // passes it uncast. Any kind above 2 or below 0 reaches the default.
        switch (kind) {
            case 0:
                TaskBindDataTransform.invokeReleaseOnTransform(task,
                        (ElementTransform) obj);
                break;
            case 1:
                TaskBindDataTransform.invokeReleaseOnError(task,
                        (Throwable) obj);
                break;
            case 2:
                TaskBindDataTransform.invokeReleaseOnSuccess(task,
                        obj);
                break;
            default:
                TaskBindDataTransform.invokeReleaseOnErrorSingle(task,
                        (Throwable) obj);
                break;
        }
    }
}
