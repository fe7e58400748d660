/*
 * Runs the stored Function0 through one of two static helpers when an RxJava chain fires this
 * Action. Kind 0 picks the first helper, and every other kind picks the second.
 */
package com.duowan.basesdk.publess.brief.transcoder;

import io.reactivex.functions.Action;

import kotlin.jvm.functions.Function0;

/**
 * Action whose kind selects which task callback runs.
 */
public final class Function0RunAction implements Action {
    public final int kind;
    public final Function0 task;

    public Function0RunAction(int kind, Function0 task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                TaskBindDataTransform.invokeTask((Function0) task);
                break;
            default:
                TaskBindDataTransform.invokeRunTask((Function0) task);
                break;
        }
    }
}
