package com.yy.dorlania.init

import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.duowan.companion.webview.method.ui.GotoMethods
import com.yy.dorlania.awaitAppStart
import com.yy.dorlania.qrcode.qrscan.QrCodeScanActivity
import com.yy.mobile.util.AllowPrivacyUtil
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The written route tables stand for ARouter's processor: each @Route of the build's sources is found by ARouter at
 * its class once the app's start and the user's consent have loaded the modules' tables; and a page's link to the QR
 * scan route (JS ui.goto, as the start command's -Dlink does) opens the scan screen.
 */
@RunWith(RobolectricTestRunner::class)
class RouteTablesTest {

    @Test
    fun everyRouteOfTheBuildIsInTheTables() {
        awaitAppStart()
        AllowPrivacyUtil.allowPrivacy() // the login and web modules add their tables on consent
        // the build's sources: build/prepare.sh gathers them beside the native folder
        val sources = File(File(System.getProperty("java.library.path")!!.split(File.pathSeparator)[0]).parentFile,
            "included-sources").walk().filter { it.extension == "kt" || it.extension == "java" }
        val routes = sources.flatMap { file ->
            val text = file.readText()
            val pkg = Regex("""package\s+([\w.]+)""").find(text)!!.groupValues[1]
            Regex("""(?m)^\s*@Route\s*\(([^)]*)\)[^{]*?class\s+(\w+)""").findAll(text).map {
                Regex("""path\s*=\s*"([^"]+)"""").find(it.groupValues[1])!!.groupValues[1] to "$pkg.${it.groupValues[2]}"
            }
        }.toList()
        assertTrue(routes.toString(), routes.size > 10 && "/Login/ScanQRC" to QrCodeScanActivity::class.java.name in routes)
        for ((path, type) in routes) {
            val postcard = ARouter.getInstance().build(path)
            LogisticsCenter.completion(postcard) // throws NoRouteFoundException for a path that no table holds
            assertEquals(path, type, postcard.destination.name)
        }
    }

    @Test
    fun theScanLinkOpensTheScanScreen() {
        awaitAppStart()
        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        GotoMethods().invoke("""{"uri":"dorlania://Login/ScanQRC"}""", home, null, null)
        assertEquals(QrCodeScanActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
