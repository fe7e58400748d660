/*
 * Checks the RN SDK's start against an RnBundleServer: the release domain, the built-in entry
 * bundle config, and the bundle list request with the upgrade strategy it carries. It then checks
 * the entry bundle's download after a sign-in and the report request that names the user. The
 * companion builds bundle zips whose config carries the MD5 of the JS it is packed with, and polls
 * asynchronous work through waitFor. The server is filled and its domain set once per class,
 * before the test's awaitAppStart runs the app's start.
 */
package com.duowan.companion.reactnative

import com.yy.mobile.plugin.main.events.IAuthClient_onLoginSucceed_EventArgs
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.utils.MD5Utils
import com.yy.mobile.rxbus.RxBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.yy.dorlania.awaitAppStart
import stubs.rnbundle.RnBundleServer
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The start of the RN SDK (DorlaNiaApp's InitReactNativeTask): the bundle list and the entry bundle
 * come from the bundle server, a stand-in that the domain setting points at before the app starts; once
 * signed in, its requests carry the user.
 */
@RunWith(RobolectricTestRunner::class)
class ReactNativeInitTest {

    companion object {
        private val server = RnBundleServer()

        /**
         * The JS is just a comment naming id and version, so each version has different bytes and
         * a different MD5.
         */
        fun js(id: Int, version: String) = "/* bundle $id $version */".toByteArray()

        /**
         * behh holds the MD5 of js(id, version) and bd names the zip's bundle entry, so a config
         * always matches the bundle zipped beside it.
         */
        fun config(id: Int, version: String) =
            """{"id":$id,"version":"$version","bd":"index.android.bundle","behh":"${MD5Utils.getStreamMd5(js(id, version).inputStream())}"}""".toByteArray()

        fun zip(vararg entries: Pair<String, ByteArray>): ByteArray {
            val out = ByteArrayOutputStream()
            // use closes the stream, which finishes the archive; reading out before that would
            // give an incomplete zip.
            ZipOutputStream(out).use { zip ->
                for ((name, data) in entries) { zip.putNextEntry(ZipEntry(name)); zip.write(data); zip.closeEntry() }
            }
            return out.toByteArray()
        }

        fun bundleZip(id: Int, version: String) = zip("config" to config(id, version), "index.android.bundle" to js(id, version))

        /**
         * Checks every 50 ms and idles the main looper between checks so posted work runs; after
         * 15 seconds it fails with the name passed in.
         */
        fun waitFor(what: String, check: () -> Boolean) {
            val end = System.currentTimeMillis() + 15_000
            while (!check()) {
                if (System.currentTimeMillis() > end) throw AssertionError("timed out: $what")
                org.robolectric.shadows.ShadowLooper.idleMainLooper()
                Thread.sleep(50)
            }
        }

        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheServer() {
            // Set in @BeforeClass so the domain is in place before the test's awaitAppStart runs
            // the SDK start.
            ReactNativeInit.httpDomain = server.start()
            server.addCommon(1, "1.0.0", bundleZip(1, "1.0.0"))
            server.addBiz(ReactNativeInit.ENTRY_BUNDLE_ID, "1.0.1", "1.0.0", 7, 4, """{"strategy":2}""", bundleZip(98, "1.0.1"))
        }

        @JvmStatic
        @AfterClass
        fun stopTheServer() = server.stop()
    }

    @Test
    fun appStartInitsSdkAndDownloadsEntryBundle() {
        awaitAppStart()

        assertEquals(server.domain(), YYReactInstanceManager.config.releaseDomain)
        assertEquals(ReactNativeInit.BIZ_BUNDLE_ASSET,
            YYReactInstanceManager.getBuiltInBundleConfig(ReactNativeInit.ENTRY_BUNDLE_ID)?.bizAlias)
        // The list request goes out asynchronously after the start, so the test waits for it
        // before reading the request log.
        waitFor("bundle list") { server.requests().any { it.startsWith("GET /api/v1/ct/list") } }
        val list = server.requests().first { it.startsWith("GET /api/v1/ct/list") }
        assertTrue(list, list.contains("appid=dorlania") && list.contains("platform=1"))
        // the server's upgrade strategy of the entry bundle (2: force) is what the preload asks for
        waitFor("bundle list stored") { ReactNativeInit.getEntryPluginUpgradeStrategy() != null }
        assertEquals(2, ReactNativeInit.getEntryPluginUpgradeStrategy()!!.strategy)

        // signed in by now: the bundle server's requests carry the user
        RxBus.getDefault().post(IAuthClient_onLoginSucceed_EventArgs(1234L, false))
        // Idling lets the login event's handlers run before the init that sends the download's
        // requests.
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        // Starts the entry bundle's download; the waits below follow it to unpacked, back to idle,
        // and reported.
        ReactNativeInit.runAsyncInit()
        waitFor("entry bundle unpacked") { ReactNativeInit.isPluginDownloaded() }
        waitFor("download state back to idle") { ReactNativeInit.getPluginDownloadLiveData().value == false }
        waitFor("download reported") { server.reports().contains("7") }
        // The latest report is the one sent after sign-in, so it must carry uid=1234.
        assertTrue(server.requests().last { it.startsWith("POST /api/v1/ct/report") }.contains("uid=1234"))
    }
}
