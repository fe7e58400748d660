package com.duowan.companion.reactnative

import androidx.fragment.app.FragmentActivity
import com.duowan.companion.reactnative.ReactNativeInitTest.Companion.bundleZip
import com.duowan.companion.reactnative.ReactNativeInitTest.Companion.config
import com.duowan.companion.reactnative.ReactNativeInitTest.Companion.js
import com.duowan.companion.reactnative.ReactNativeInitTest.Companion.waitFor
import com.duowan.companion.reactnative.ReactNativeInitTest.Companion.zip
import com.yy.dorlania.awaitAppStart
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleManager
import com.yy.mobile.reactnative.utils.MD5Utils
import com.yy.patch.bsdiffPatch
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.rnbundle.RnBundleServer

/**
 * A bundle's diff update: the list of the app's next start offers a newer entry bundle with a bsdiff package
 * from the cached version; back in the foreground, the app's update check fetches the diff, patches the cached
 * bundle (rnbsdiff), checks the patched file's MD5 and takes it, without the full package.
 */
@RunWith(RobolectricTestRunner::class)
class BundleDiffUpdateTest {

    companion object {
        private val server = RnBundleServer()

        @JvmStatic
        @BeforeClass
        fun pointTheAppAtTheServer() {
            ReactNativeInit.httpDomain = server.start()
            server.addCommon(1, "1.0.0", bundleZip(1, "1.0.0"))
            server.addBiz(ReactNativeInit.ENTRY_BUNDLE_ID, "1.0.1", "1.0.0", 7, 4, null, bundleZip(98, "1.0.1"))
        }

        @JvmStatic
        @AfterClass
        fun stopTheServer() = server.stop()
    }

    @Test
    fun newerBundleComesAsAPatchOfTheCachedOne() {
        awaitAppStart()
        ReactNativeInit.runAsyncInit()
        waitFor("1.0.1 cached") { YYRnBundleManager.getBundleVersion(98, true) == "1.0.1" }

        val new = js(98, "1.0.2")
        fun md5(b: ByteArray) = MD5Utils.getStreamMd5(b.inputStream())
        val diffInfo = """{"update":[{"fileName":"index.android.bundle","newMd5":"${md5(new)}"},""" +
            """{"fileName":"config","newMd5":"${md5(config(98, "1.0.2"))}"}]}"""
        val diffUrl = server.addFile("biz-98-1.0.1-1.0.2.diff.zip", zip("config" to config(98, "1.0.2"),
            "diff_info.json" to diffInfo.toByteArray(), "index.android.bundle" to bsdiffPatch(js(98, "1.0.1"), new)))
        server.addBiz(98, "1.0.2", "1.0.0", 8, 4,
            """{"strategy":0,"bundleDiffList":[{"diffPackageUrl":"$diffUrl","diffVersion":"1.0.1"}]}""", bundleZip(98, "1.0.2"))
        // the list as the SDK's start (YYReactNativeSdk.init) fetches it on the app's next start
        YYRnBundleManager.fetchBundleConfig()
        waitFor("new list") { YYRnBundleManager.getBizBundleVersion(98) == "1.0.2" }

        // an activity starts: the app is back in the foreground and checks the entry bundle for an update
        Robolectric.buildActivity(FragmentActivity::class.java).setup()
        waitFor("1.0.2 cached") { YYRnBundleManager.getBundleVersion(98, true) == "1.0.2" }
        assertArrayEquals(new, YYRnBundleManager.getBundleFile(98, true)!!.readBytes())
        assertTrue(server.requests().contains("GET /files/biz-98-1.0.1-1.0.2.diff.zip"))
        assertFalse(server.requests().contains("GET /files/biz-98-1.0.2.zip"))
    }
}
