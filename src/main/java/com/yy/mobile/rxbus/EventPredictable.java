package com.yy.mobile.rxbus;

import io.reactivex.functions.Predicate;

/**
 * Lets through the events of one type; EventPublishRelay also reads the type from it to index its
 * subscribers by event class.
 */
public class EventPredictable<T> implements Predicate<Object> {
    private final Class<T> eventType;

    public EventPredictable(Class<T> eventType) {
        this.eventType = eventType;
    }

    public Class<T> getEventType() {
        return eventType;
    }

    @Override
    public boolean test(Object event) {
        return eventType.isInstance(event);
    }
}
