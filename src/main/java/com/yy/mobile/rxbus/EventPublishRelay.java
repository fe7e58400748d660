/*
 * Observers are kept in a concurrent map keyed by the class resolved from each observer, and each
 * key holds an AtomicReference to an array of PublishDisposable wrappers. The array is never
 * changed in place: appendDisposable and removeDisposable build a new one and swap it in with
 * compare-and-set, so accept can loop over a snapshot without locking. accept delivers only to the
 * array stored under the event's exact runtime class. Disposal runs PublishDisposable.dispose,
 * then unsubscribe, then removeDisposable. On the main thread, accept times each delivery and logs
 * slow observers in debuggable builds.
 */
package com.yy.mobile.rxbus;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.jakewharton.rxrelay2.Relay;
import com.yy.mobile.config.BasicConfig;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.flowable.EventFlowableHelper;
import io.reactivex.internal.operators.observable.EventObservableHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Relay that keeps its observers grouped by the event class they observe.
 */
public final class EventPublishRelay<T> extends Relay<T> {
    private static final String TAG = "EventPublishRelay";
    /**
     * Shared sentinel compared by identity: removeDisposable stops as soon as it sees it, and
     * removing the last wrapper stores it again rather than a fresh empty array.
     */
    private static final PublishDisposable[] EMPTY = new PublishDisposable[0];
    /**
     * Entries are added but never removed from this map, even when their array shrinks back to
     * EMPTY.
     */
    private final Map<Class<?>, AtomicReference<PublishDisposable<T>[]>> relays = new ConcurrentHashMap<>();

    private EventPublishRelay() {
    }

    /**
     * The lookup, the lock and the repeated lookup make sure two threads subscribing first for the
     * same class share one AtomicReference, while the append itself runs outside the lock using
     * CAS. A null class is logged and dropped, so that observer has already had onSubscribe but
     * never receives events.
     */
    private void addDisposable(Class<?> cls, PublishDisposable<T> disposable) {
        if (cls == null) {
            Log.e(TAG, "add null cls");
            return;
        }
        AtomicReference<PublishDisposable<T>[]> ref = this.relays.get(cls);
        if (ref == null) {
            synchronized (this) {
                ref = this.relays.get(cls);
                if (ref == null) {
                    ref = new AtomicReference<>(EMPTY);
                    this.relays.put(cls, ref);
                }
            }
        }
        appendDisposable(ref, disposable);
    }

    public void unsubscribe(PublishDisposable<T> disposable) {
        // The class is resolved again from the observer, so it must resolve to the same class as
        // at subscribe time or the wrapper stays registered.
        Class<?> cls = resolveObserverClass(disposable.actual);
        // A null class was never stored by addDisposable, so there is nothing to remove.
        if (cls != null) {
            removeDisposable(this.relays.get(cls), disposable);
        }
    }

    /**
     * Copy-on-write append, for example [A, B] becomes [A, B, C]. The inner loop retries CAS while
     * the reference still holds a; if another thread has swapped in a new array, the outer loop
     * rebuilds from that one.
     */
    private void appendDisposable(AtomicReference<PublishDisposable<T>[]> atomicReference, PublishDisposable<T> disposable) {
        while (true) {
            PublishDisposable<T>[] a = atomicReference.get();
            int len = a.length;
            PublishDisposable[] b = new PublishDisposable[(len + 1)];
            System.arraycopy(a, 0, b, 0, len);
            b[len] = disposable;
            do {
                if (atomicReference.compareAndSet(a, b)) {
                    return;
                }
            } while (atomicReference.get() == a);
        }
    }

    /**
     * A null reference, meaning the class was never registered, skips the loop. The wrapper is
     * found by identity, and a wrapper that is not present leaves the array unchanged.
     */
    private void removeDisposable(AtomicReference<PublishDisposable<T>[]> atomicReference, PublishDisposable<T> disposable) {
        while (atomicReference != null) {
            PublishDisposable<T>[] a = atomicReference.get();
            if (a == EMPTY) {
                break;
            }
            int len = a.length;
            int index = -1;
            for (int i = 0; i < len; i++) {
                if (a[i] == disposable) {
                    index = i;
                    break;
                }
            }
            if (index < 0) {
                return;
            }
            PublishDisposable[] b;
            // Removing the only wrapper restores the shared sentinel, so later removals stop at
            // the identity check.
            if (len == 1) {
                b = EMPTY;
            } else {
                b = new PublishDisposable[len - 1];
                // Copies the entries on each side of index, for example removing B at index 1 from
                // [A, B, C]: a[0..1) goes to b[0] and a[2..3) goes to b[1], giving [A, C].
                System.arraycopy(a, 0, b, 0, index);
                System.arraycopy(a, index + 1, b, index, len - index - 1);
            }
            do {
                if (atomicReference.compareAndSet(a, b)) {
                    return;
                }
            } while (atomicReference.get() == a);
        }
    }

    public static <T> EventPublishRelay<T> create() {
        return new EventPublishRelay<>();
    }

    @Override
    protected void subscribeActual(Observer<? super T> t) {
        // The observer gets its Disposable before it is registered. If it disposes inside
        // onSubscribe, the unsubscribe there finds nothing, so the isDisposed check after
        // addDisposable removes it.
        PublishDisposable<T> disposable = new PublishDisposable<>(t, this);
        t.onSubscribe(disposable);
        addDisposable(resolveObserverClass(t), disposable);
        if (disposable.isDisposed()) {
            unsubscribe(disposable);
        }
    }

    @Override
    public void accept(T event) {
        // Null events are rejected before any lookup.
        if (event == null) {
            throw new NullPointerException("value == null");
        }
        // Uses the exact runtime class, so an observer registered under a supertype or interface
        // of the event does not receive it.
        AtomicReference<PublishDisposable<T>[]> atomicReference = this.relays.get(event.getClass());
        if (atomicReference != null) {
            // Timing only happens on the main thread; elsewhere beforeTime stays 0 and the
            // short-circuit in the check below skips the comparison.
            boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
            long beforeTime = 0;

            boolean isConsumingLongTime = false;
            StringBuilder line = new StringBuilder().append("\n");
            // The array is read once, so observers added or removed during this loop take effect
            // from the next accept.
            for (PublishDisposable<T> disposable : atomicReference.get()) {
                if (isMainThread) {
                    // currentThreadTimeMillis counts this thread's running time, not wall-clock
                    // time, so time spent blocked or sleeping does not count toward the threshold.
                    beforeTime = SystemClock.currentThreadTimeMillis();
                }
                if (disposable != null) {
                    disposable.onNext(event);
                }
                // For example, with a start of 100 and an end of 185, the 85 ms difference exceeds
                // 80, so that wrapper is added to the log text.
                if (isMainThread && SystemClock.currentThreadTimeMillis() - beforeTime > 80) {
                    if (disposable != null) {
                        line.append(disposable.toString()).append("\n");
                    }
                    isConsumingLongTime = true;
                }
            }
            // The log text is built on every call, but it is only printed in debuggable builds.
            if (isConsumingLongTime && BasicConfig.getInstance().isDebuggable()) {
                Log.e(TAG, ">80ms kale:" + line.toString());
            }
        }
    }

    @Override
    public boolean hasObservers() {
        // True as soon as any class has been registered, because map entries stay even after every
        // observer for a class is gone.
        return this.relays.size() != 0;
    }

    /**
     * Asks EventObservableHelper.a first and falls back to EventFlowableHelper.a only when that
     * returns null; the result can still be null.
     */
    public <T> Class<?> resolveObserverClass(Observer<? super T> downstream) {
        Class<?> cls = EventObservableHelper.a(downstream);
        return cls == null ? EventFlowableHelper.a(downstream) : cls;
    }

    /**
     * The inherited boolean is the disposed flag: false while active, true once disposed.
     */
    public static final class PublishDisposable<T> extends AtomicBoolean implements Disposable {
        private static final long serialVersionUID = 3562861878281475070L;
        @SuppressLint({"SerializableClassCheck"})
        final Observer<? super T> actual;
        @SuppressLint({"SerializableClassCheck"})
        final EventPublishRelay<T> parent;

        public PublishDisposable(Observer<? super T> actual, EventPublishRelay<T> parent) {
            this.actual = actual;
            this.parent = parent;
        }

        public void onNext(T t) {
            // Skips delivery once disposed, which covers an accept still looping over a snapshot
            // that holds this wrapper after it was removed.
            if (!get()) {
                this.actual.onNext(t);
            }
        }

        @Override
        public void dispose() {
            // The compare-and-set makes dispose idempotent: only the first call reaches
            // unsubscribe.
            if (compareAndSet(false, true)) {
                this.parent.unsubscribe(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }
    }
}
