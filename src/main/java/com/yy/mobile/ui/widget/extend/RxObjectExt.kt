/*
 * Extension functions tie each RxJava 2 stream type (Completable, Flowable, Maybe, Observable,
 * Single) to a lifecycle passed in as an untyped Any, so that RxLifecycle ends the stream when
 * that lifecycle reaches its end. All five functions test the argument in the same order: View,
 * LifecycleProvider, androidx Lifecycle, then a plain Observable. Provider and Lifecycle event
 * streams are first filtered down to their terminating events, then handed to RxLifecycle.bind.
 * Each call builds a fresh transformer, and no state is shared between calls.
 */
package com.yy.mobile.ui.widget.extend

import android.view.View
import androidx.lifecycle.Lifecycle
import com.trello.rxlifecycle3.LifecycleProvider
import com.trello.rxlifecycle3.RxLifecycle
import com.trello.rxlifecycle3.android.ActivityEvent
import com.trello.rxlifecycle3.android.FragmentEvent
import com.trello.rxlifecycle3.android.RxLifecycleAndroid
import com.yy.mobile.lifecycle.LifecycleObservable
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

/**
 * 拓展一些RX操作：按life的类型把流绑定到对应的生命周期
 *
 * 注意：
 * View：使用RxLifecycleAndroid.bindView
 * LifecycleProvider：按ActivityEvent.DESTROY / FragmentEvent.DESTROY_VIEW事件判断
 * Lifecycle：包装成LifecycleObservable，按Lifecycle.Event.ON_DESTROY事件判断
 * Observable：直接作为解绑的生命周期流
 * 其他类型不做绑定，原样返回
 */

//region RxCompletable Block

@Suppress("UNCHECKED_CAST")
fun Completable.bindCompletable(life: Any): Completable {
    // Branches are tested top to bottom and the first match wins, so a View that is also a
    // LifecycleProvider is bound by view detachment. Any unmatched value, including an unrelated
    // object, falls to else and comes back unbound.
    return when {
        life is View -> {
            // RxLifecycleAndroid.bindView ends the stream when the view is detached from its
            // window.
            this.compose(RxLifecycleAndroid.bindView<Any>(life))
        }
        // The provider's event type is unknown here, so the filter accepts both the activity
        // DESTROY and the fragment DESTROY_VIEW events. A fragment therefore ends the stream when
        // its view is destroyed, not when the fragment itself is destroyed.
        life is LifecycleProvider<*> -> {
            (life.lifecycle().filter { event: Any ->
                event == ActivityEvent.DESTROY || event == FragmentEvent.DESTROY_VIEW
            } as Observable<Any>).let {
                // Once filtered, the first surviving event of either kind ends the stream.
                this.compose(RxLifecycle.bind<Any, Any>(it))
            }
        }
        life is Lifecycle -> {
            // LifecycleObservable turns the androidx Lifecycle into an event stream, and only
            // ON_DESTROY is let through. Events such as ON_STOP leave the stream running.
            LifecycleObservable(life).filter { event: Lifecycle.Event ->
                event == Lifecycle.Event.ON_DESTROY
            }.let {
                this.compose(RxLifecycle.bind<Any, Lifecycle.Event>(it))
            }
        }
        life is Observable<*> -> {
            // The caller's Observable is used unfiltered, so its very first emission of any value
            // ends the stream.
            this.compose(RxLifecycle.bind<Any, Any>(life as Observable<Any>))
        }
        else -> this
    }
}
//endregion

//region RxFlowable Block

fun <T> Flowable<T>.bindFlowable(life: Any): Flowable<T> {
    // This uses the same branch order as bindCompletable, with the element type T kept through
    // compose.
    return when {
        life is View -> {
            compose(RxLifecycleAndroid.bindView(life))
        }
        life is LifecycleProvider<*> -> {
            // Unlike the Completable version, no cast is needed here because bind infers its types
            // from the filtered stream.
            compose(RxLifecycle.bind(life.lifecycle().filter { event: Any ->
                event == ActivityEvent.DESTROY || event == FragmentEvent.DESTROY_VIEW
            }))
        }
        life is Lifecycle -> {
            compose(RxLifecycle.bind(LifecycleObservable(life).filter { event: Lifecycle.Event ->
                event == Lifecycle.Event.ON_DESTROY
            }))
        }
        life is Observable<*> -> {
            // The smart-cast Observable goes straight to bind, and any item it emits cancels the
            // Flowable.
            compose(RxLifecycle.bind(life))
        }
        else -> this
    }
}
//endregion


//region RxMaybe Block

fun <T> Maybe<T>.bindMaybe(life: Any): Maybe<T> {
    // This mirrors bindFlowable for Maybe, so a bound Maybe is cut off before it can emit or
    // complete.
    return when {
        life is View -> {
            compose(RxLifecycleAndroid.bindView(life))
        }
        life is LifecycleProvider<*> -> {
            compose(RxLifecycle.bind(life.lifecycle().filter { event: Any ->
                event == ActivityEvent.DESTROY || event == FragmentEvent.DESTROY_VIEW
            }))
        }
        life is Lifecycle -> {
            compose(RxLifecycle.bind(LifecycleObservable(life).filter { event: Lifecycle.Event ->
                event == Lifecycle.Event.ON_DESTROY
            }))
        }
        life is Observable<*> -> {
            compose(RxLifecycle.bind(life))
        }
        else -> this
    }
}
//endregion


//region RxObservable Block

fun <T> Observable<T>.bindObservable(life: Any): Observable<T> {
    // This mirrors bindFlowable for Observable, returning the same stream unchanged when life
    // matches no branch.
    return when {
        life is View -> {
            compose(RxLifecycleAndroid.bindView(life))
        }
        life is LifecycleProvider<*> -> {
            compose(RxLifecycle.bind(life.lifecycle().filter { event: Any ->
                event == ActivityEvent.DESTROY || event == FragmentEvent.DESTROY_VIEW
            }))
        }
        life is Lifecycle -> {
            compose(RxLifecycle.bind(LifecycleObservable(life).filter { event: Lifecycle.Event ->
                event == Lifecycle.Event.ON_DESTROY
            }))
        }
        life is Observable<*> -> {
            compose(RxLifecycle.bind(life))
        }
        else -> this
    }
}
//endregion


//region RxSingle Block

fun <T> Single<T>.bindSingle(life: Any): Single<T> {
    // This mirrors bindFlowable for Single, where the terminating event arriving first ends the
    // Single instead of letting it emit its value.
    return when {
        life is View -> {
            compose(RxLifecycleAndroid.bindView(life))
        }
        life is LifecycleProvider<*> -> {
            compose(RxLifecycle.bind(life.lifecycle().filter { event: Any ->
                event == ActivityEvent.DESTROY || event == FragmentEvent.DESTROY_VIEW
            }))
        }
        life is Lifecycle -> {
            compose(RxLifecycle.bind(LifecycleObservable(life).filter { event: Lifecycle.Event ->
                event == Lifecycle.Event.ON_DESTROY
            }))
        }
        life is Observable<*> -> {
            compose(RxLifecycle.bind(life))
        }
        else -> this
    }
}
//endregion
