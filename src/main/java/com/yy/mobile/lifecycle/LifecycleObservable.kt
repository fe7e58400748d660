package com.yy.mobile.lifecycle

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

/**
 * The events of a Lifecycle as a stream, from the moment of subscribing (observers are added on the
 * main thread, as Lifecycle wants). Disposing removes the observer.
 */
class LifecycleObservable(private val lifecycle: Lifecycle) : Observable<Lifecycle.Event>() {

    override fun subscribeActual(observer: Observer<in Lifecycle.Event>) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            observer.onSubscribe(io.reactivex.disposables.Disposables.empty())
            observer.onError(IllegalStateException("Expected to be called on the main thread"))
            return
        }
        val eventObserver = object : MainThreadDisposable(), LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (!isDisposed) {
                    observer.onNext(event)
                }
            }

            override fun onDispose() {
                lifecycle.removeObserver(this)
            }
        }
        observer.onSubscribe(eventObserver)
        lifecycle.addObserver(eventObserver)
    }
}
