package com.yy.mobile.kotlinex

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * 替代 LiveData.postValue() 和 setValue()， 优先使用 setValue()
 * 其中 setValue 将会导致响应数据更改的通知中的相关函数将会在当前线程中被调用
 *
 * 使用时请注意:
 * 1. 请避免主线程中同步调用响应函数导致的耗时操作
 * 2. 响应函数中异步调用耗时操作导致当前调用帧的 Context 丢失
 */
fun <T> MutableLiveData<T>.postOrSetValue(v: T) {
    val isMainThread = Thread.currentThread() == Looper.getMainLooper().thread
    // setValue is allowed only on the main thread. Other threads post, so observers are notified
    // later, and several quick posts can deliver only the last value.
    if (isMainThread) {
        value = v
    } else {
        postValue(v)
    }
}
