package com.yy.mobile.rxbus

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The event bus delivers a posted event to the observers of its type only, and no longer once the
 * subscription is disposed. Stopgap: plain Application until DorlaNiaApp compiles.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RxBusTest {
    class Ping(val n: Int)
    class Pong

    @Test
    fun eventsReachTheirTypeUntilDisposed() {
        val bus = RxBus.getDefault()
        val got = mutableListOf<Int>()
        val pongs = mutableListOf<Pong>()
        val subscription = bus.observe(Ping::class.java, false, true).subscribe { got.add(it.n) }
        bus.observe(Pong::class.java, false, true).subscribe { pongs.add(it) }

        bus.post(Ping(1))
        subscription.dispose()
        bus.post(Ping(2))

        assertEquals(listOf(1), got)
        assertEquals(0, pongs.size)
    }
}
