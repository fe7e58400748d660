/*
 * Exposes an Observable as a Flowable: each Flowable subscriber is wrapped in a SubscriberObserver
 * that subscribes to the source Observable and passes every signal straight through. The wrapper
 * is also the subscriber's Subscription, so cancel disposes the upstream Disposable captured in
 * onSubscribe. Demand from request is ignored, so items arrive as fast as the Observable emits
 * them.
 */
package com.yy.mobile.rxbus;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public final class EventFlowableFromObservable<T> extends Flowable<T> {
    private final Observable<T> source;

    public EventFlowableFromObservable(Observable<T> upstream) {
        this.source = upstream;
    }

    @Override
    protected void subscribeActual(Subscriber<? super T> s) {
        // Each subscriber gets its own upstream subscription, so nothing is shared between
        // subscribers.
        source.subscribe(new SubscriberObserver<>(s));
    }

    /**
     * Plays both sides of the bridge: upstream it is an Observer, and downstream it is the
     * Subscription.
     */
    public static class SubscriberObserver<T> implements Observer<T>, Subscription {
        public final Subscriber<? super T> subscriber;
        private Disposable disposable;

        public SubscriberObserver(Subscriber<? super T> s) {
            this.subscriber = s;
        }

        // Backpressure is not supported; requests are ignored.
        @Override
        public void request(long n) {
        }

        @Override
        public void cancel() {
            // Depends on onSubscribe having run first, since that is the only place disposable is
            // set.
            disposable.dispose();
        }

        @Override
        public void onSubscribe(Disposable d) {
            disposable = d;
            // The Disposable is stored before the subscriber is handed this Subscription, so a
            // cancel from inside the subscriber's onSubscribe can already reach it.
            subscriber.onSubscribe(this);
        }

        @Override
        public void onNext(T t) {
            subscriber.onNext(t);
        }

        @Override
        public void onError(Throwable t) {
            subscriber.onError(t);
        }

        @Override
        public void onComplete() {
            subscriber.onComplete();
        }
    }
}
