/*
 * An RxJava Consumer that passes each emitted item to one of two static handlers on
 * HomeUICallbackOnCreateTask, together with the task captured at construction. Kind 0 expects
 * PrivacyAllowEvent items and any other kind expects String items.
 */
package app.callback;

import com.yy.dorlania.startup.task.oncreate.HomeUICallbackOnCreateTask;
import com.yy.luoxi.privacy.PrivacyAllowEvent;

import io.reactivex.functions.Consumer;

public final class TaskDispatchConsumer implements Consumer {
    public final int dispatchKind;
    public final HomeUICallbackOnCreateTask task;

    public TaskDispatchConsumer(HomeUICallbackOnCreateTask homeUICallbackOnCreateTask, int i) {
        this.dispatchKind = i;
        this.task = homeUICallbackOnCreateTask;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        int i = this.dispatchKind;
        HomeUICallbackOnCreateTask task2 = this.task;
        // Each branch casts the item to its own type, so if a stream emits the type meant for the
        // other kind, accept throws ClassCastException.
        switch (i) {
            case 0:
                HomeUICallbackOnCreateTask.onPrivacyAllowedEvent(task2, (PrivacyAllowEvent) obj);
                return;
            default:
                HomeUICallbackOnCreateTask.onTimeoutTick(task2, (String) obj);
                return;
        }
    }
}
