package io.reactivex.internal.operators.observable;

import com.yy.mobile.rxbus.EventPredictable;

/**
 * RxBus's way into RxJava's filter operator (package-private): the event class of an observer
 * that RxBus.toObservable placed under its relay, or null for any other observer.
 */
public final class EventObservableHelper {

    public static Class<?> a(Object downstream) {
        if (downstream instanceof ObservableFilter.FilterObserver
                && ((ObservableFilter.FilterObserver<?>) downstream).filter instanceof EventPredictable) {
            return ((EventPredictable<?>) ((ObservableFilter.FilterObserver<?>) downstream).filter).getEventType();
        }
        return null;
    }
}
