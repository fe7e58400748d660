package io.reactivex.internal.operators.flowable;

import com.yy.mobile.rxbus.EventFlowableFromObservable;
import com.yy.mobile.rxbus.EventPredictable;

import io.reactivex.functions.Predicate;

/**
 * RxBus's way into RxJava's flowable operators (package-private): the event class of the filter
 * that a buffered RxBus placed below its relay, found through the backpressure buffer, or null.
 */
public final class EventFlowableHelper {

    public static Class<?> a(Object downstream) {
        Object subscriber = downstream instanceof EventFlowableFromObservable.SubscriberObserver
                ? ((EventFlowableFromObservable.SubscriberObserver<?>) downstream).subscriber : downstream;
        while (subscriber instanceof FlowableOnBackpressureBuffer.BackpressureBufferSubscriber) {
            subscriber = ((FlowableOnBackpressureBuffer.BackpressureBufferSubscriber<?>) subscriber).downstream;
        }
        Predicate<?> filter = null;
        if (subscriber instanceof FlowableFilter.FilterSubscriber) {
            filter = ((FlowableFilter.FilterSubscriber<?>) subscriber).filter;
        } else if (subscriber instanceof FlowableFilter.FilterConditionalSubscriber) {
            filter = ((FlowableFilter.FilterConditionalSubscriber<?>) subscriber).filter;
        }
        return filter instanceof EventPredictable ? ((EventPredictable<?>) filter).getEventType() : null;
    }
}
