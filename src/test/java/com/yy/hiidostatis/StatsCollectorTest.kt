/*
 * The SDK is disabled, pointed at the collector's URL with server mode 0, and initialised before
 * the push reporter. Calling setEnabled(true) then stands for the user's consent. Events sent
 * while disabled are held back. The test then polls the collector's await with growing counts
 * until a report with act mbsdkevent appears.
 */
package com.yy.hiidostatis

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.api.OnStatisListener
import com.yy.hiidostatis.api.StatisOption
import com.yy.hiidostatis.defs.obj.Property
import com.yy.pushsvc.CommonHelper
import com.yy.pushsvc.report.PushReporter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.stats.StatsCollector

/**
 * An SDK's statistics event (the push SDK's, under its own app key) waits until the user has agreed,
 * then reaches the collector that the statistics options name.
 */
@RunWith(RobolectricTestRunner::class)
class StatsCollectorTest {
    /**
     * A local collector, stopped after each test. Its url becomes the SDK's test server.
     */
    private val collector = StatsCollector()

    @After
    fun stop() = collector.stop()

    @Test
    fun eventWaitsForConsentThenReachesTheCollector() {
        val ctx = RuntimeEnvironment.getApplication()
        val sdk = HiidoSDK.instance()
        sdk.setEnabled(false)
        sdk.setOptions(HiidoSDK.Options().apply { serverMode = 0; testServer = collector.url() })
        sdk.initialize(ctx, StatisOption().apply { appkey = "app-key" }, OnStatisListener { 9L })
        PushReporter.getInstance().init(ctx)

        val info = Property()
        info.putString("msgid", "42")
        PushReporter.getInstance().reportNotificationEventToHiido(5L, "PushMessageArrived", "yypush", info)
        // Waits up to 300 ms for one report and expects none while the SDK is disabled.
        assertTrue(collector.await(1, 300).isEmpty())

        sdk.setEnabled(true)
        // what the app's own start reported waits too and goes out first
        val end = System.currentTimeMillis() + 15000
        var reports = collector.await(1, 15000)
        while (reports.none { it["act"] == "mbsdkevent" } && System.currentTimeMillis() < end) {
            // Each round asks for one more report than it already holds, within the remaining
            // time. Reports from the app's start that arrive first therefore do not end the wait.
            reports = collector.await(reports.size + 1, end - System.currentTimeMillis())
        }
        val report = reports.single { it["act"] == "mbsdkevent" }
        assertEquals(CommonHelper.HIIDO_APP_KEY, report["appkey"])
        assertEquals("PushMessageArrived", report["eid"])
        // The uid is the 5L passed to reportNotificationEventToHiido.
        assertEquals("5", report["uid"])
        assertTrue(report["prop"]!!.contains("42"))
    }
}
