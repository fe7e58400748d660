/*
 * Exposes RxJava's standard schedulers and the Android main-thread scheduler as JvmField
 * constants, so Java callers read them as plain static fields without getters.
 */
package com.yy.mobile.util

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.JvmField

object YYSchedulers {
    @JvmField
    val computationScheduler: Scheduler = Schedulers.computation()

    @JvmField
    val ioScheduler: Scheduler = Schedulers.io()

    @JvmField
    val newThreadScheduler: Scheduler = Schedulers.newThread()

    @JvmField
    val singleScheduler: Scheduler = Schedulers.single()

    @JvmField
    val mainThreadScheduler: Scheduler = AndroidSchedulers.mainThread()
}
