/*
 * A presenter that publishes its lifecycle callbacks as MvpPresenterEvent values on a
 * BehaviorSubject, so RxJava streams can be bound to it through RxLifecycle. Start events (ATTACH,
 * CREATE, START, RESUME) are sent after the superclass callback runs. PAUSE, STOP and DESTROY are
 * sent before it, so bound streams end before the base presenter tears down. DETACH comes after
 * super.detachView. bindToLifecycle uses EVENT_MAPPER to pick the ending event from the latest
 * one.
 */
package com.yy.mobile.framework.mvplifecycle2;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.trello.rxlifecycle3.LifecycleProvider;
import com.trello.rxlifecycle3.LifecycleTransformer;
import com.trello.rxlifecycle3.OutsideLifecycleException;
import com.trello.rxlifecycle3.RxLifecycle;
import com.yy.mobile.framework.mvp.MvpPresenter;
import com.yy.mobile.framework.mvp.MvpView;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;

public class RxMvpPresenter<V extends MvpView> extends MvpPresenter<V> implements LifecycleProvider<MvpPresenterEvent> {

    /**
     * A BehaviorSubject replays the latest event to each new subscriber, which bindToLifecycle
     * needs in order to know the current stage.
     */
    private final BehaviorSubject<MvpPresenterEvent> lifecycleSubject = BehaviorSubject.create();

    @NonNull
    @Override
    public Observable<MvpPresenterEvent> lifecycle() {
        // hide() lets callers observe events but not push their own.
        return lifecycleSubject.hide();
    }

    @NonNull
    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(@NonNull MvpPresenterEvent event) {
        // Bound streams complete once the given event is emitted.
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @NonNull
    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        // The ending event depends on the latest event: binding after RESUME ends at PAUSE, and
        // binding after CREATE ends at DESTROY.
        return RxLifecycle.bind(lifecycleSubject, EVENT_MAPPER);
    }

    /**
     * Maps each event to the event that closes its phase; PAUSE maps to STOP because the paired
     * RESUME phase has already ended.
     */
    private static final Function<MvpPresenterEvent, MvpPresenterEvent> EVENT_MAPPER =
            new Function<MvpPresenterEvent, MvpPresenterEvent>() {
                @Override
                public MvpPresenterEvent apply(MvpPresenterEvent lastEvent) {
                    switch (lastEvent) {
                        case ATTACH:
                            return MvpPresenterEvent.DETACH;
                        case CREATE:
                            return MvpPresenterEvent.DESTROY;
                        case START:
                            return MvpPresenterEvent.STOP;
                        case RESUME:
                            return MvpPresenterEvent.PAUSE;
                        case PAUSE:
                            return MvpPresenterEvent.STOP;
                        case STOP:
                            return MvpPresenterEvent.DESTROY;
                        case DESTROY:
                            return MvpPresenterEvent.DETACH;
                        case DETACH:
                            // After DETACH no later event can arrive, so binding at that point
                            // fails at once.
                            throw new OutsideLifecycleException("Cannot bind to Fragment lifecycle when outside of it.");
                        default:
                            // With the eight constants above, every case is handled before this
                            // branch.
                            throw new UnsupportedOperationException("Binding to " + lastEvent + " not yet implemented");
                    }
                }
            };

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        lifecycleSubject.onNext(MvpPresenterEvent.CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(MvpPresenterEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(MvpPresenterEvent.RESUME);
    }

    @Override
    public void onPause() {
        // Sent before super so that streams bound until PAUSE end while the presenter is still
        // running.
        lifecycleSubject.onNext(MvpPresenterEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(MvpPresenterEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(MvpPresenterEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void attachView(V mvpView) {
        super.attachView(mvpView);
        lifecycleSubject.onNext(MvpPresenterEvent.ATTACH);
    }

    @Override
    public void detachView() {
        super.detachView();
        lifecycleSubject.onNext(MvpPresenterEvent.DETACH);
    }
}
