/*
 * Adapts an Rx Observer so subclasses implement only onSuccess, which is called for each emitted
 * item; completion, subscription and errors are ignored.
 */
package com.yy.mobile.http.rsp

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class HttpRespone<T : Any> : Observer<T> {
    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: T) {
        onSuccess(t)
    }

    override fun onError(e: Throwable) {

    }

    abstract fun onSuccess(t: T)
}
