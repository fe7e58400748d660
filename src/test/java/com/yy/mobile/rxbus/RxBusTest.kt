package com.yy.mobile.rxbus

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The event bus delivers a posted event to the observers of its type only, and no longer once the
 * subscription is disposed.
 */
@RunWith(RobolectricTestRunner::class)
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
