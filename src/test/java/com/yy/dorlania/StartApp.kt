package com.yy.dorlania

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.duowan.basesdk.userapi.ILoginCore
import com.duowan.companion.webview.method.ui.GotoMethods
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.torlenor.web.AuthWebActivity
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * The start command (see README): boots DorlaNiaApp from the manifest, launches the launcher
 * activity, answers the privacy dialog (-Dconsent=decline declines), follows the started
 * activities to the main screen, prints what it shows and writes target/start.png; with
 * -Dlink=dorlania://... it then opens the link as a tap would and prints where it went. A link that
 * the app hands to its live main screen goes on to the main page's React Native JS, which does not run
 * here: the start command then does what that page does with a link, the app's ui.goto, and prints the
 * screen that opens (its window to target/link.png). -Dsignin first signs a user in through the app's
 * sign-in page (screens such as the beauty camera ask for one).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        println("Application: ${app.javaClass.name}")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity = open(launch)
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            printTexts("privacy dialog", dialog.window!!.decorView)
            val decline = System.getProperty("consent") == "decline"
            println(if (decline) "consent: declined" else "consent: agreed")
            val button = app.resources.getIdentifier(if (decline) "btnDisagree" else "btnAgree", "id", app.packageName)
            dialog.findViewById<View>(button)!!.performClick()
        }
        while (true) {
            val next = awaitStarted(activity) ?: break
            activity = open(next)
        }
        if (activity.isFinishing) {
            println("${activity.javaClass.simpleName} finished; no screen is left")
            return
        }
        printTexts("screen ${activity.javaClass.name}", activity.window.decorView)
        writePng(activity, "start.png")
        if (System.getProperty("signin") != null) signIn()
        System.getProperty("link")?.takeIf { it.isNotEmpty() }?.let { openLink(it, activity) }
    }

    private fun openLink(link: String, main: Activity) {
        val tap = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        val target = app.packageManager.resolveActivity(tap, 0)
        if (target == null) {
            println("link $link: no activity takes it")
            return
        }
        tap.setClassName(target.activityInfo.packageName, target.activityInfo.name)
        println("link $link -> ${target.activityInfo.name}")
        ShadowLog.clear()
        var activity = open(tap)
        var routed = false
        while (true) {
            val next = awaitStarted(activity) ?: break
            println("link routed to ${next.component?.className} (data ${next.data})")
            routed = true
            activity = open(next)
        }
        ShadowLog.getLogs().filter { it.tag.startsWith("Scheme") }.forEach { println("  ${it.tag}: ${it.msg}") }
        if (routed) return
        println("link handed to the live main screen; its page's ui.goto opens it (the page's JS does not run here)")
        // A user opening a screen allows what it asks for at once: camera and microphone.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        GotoMethods().invoke(JSONObject().put("uri", link).toString(), main, null, null)
        activity = main
        while (true) {
            val next = awaitStarted(activity) ?: break
            if (next.component == null) break
            println("link routed to ${next.component?.className} (data ${next.data})")
            activity = open(next)
        }
        if (activity === main) return println("no screen opened")
        printTexts("screen ${activity.javaClass.name}", activity.window.decorView)
        writePng(activity, "link.png")
    }

    /**
     * Opens the sign-in page as the app does (ILoginCore.login); the page's JS does not run here, so the start
     * sends its "account login finished" message, which the sign-in stand-in accepts.
     */
    private fun signIn() {
        val login = DartsApi.getDartsNullable(ILoginCore::class.java)!!
        login.login(null)
        shadowOf(Looper.getMainLooper()).idle()
        val page = open(shadowOf(app).nextStartedActivity) as AuthWebActivity
        page.mJScriptInter.invoke("login", "accountLoginFinished",
            """{"credit":"start-credit","extUIMsg":{"uid":"10086","newUser":"0"},"nickName":"Start"}""", "")
        shadowOf(Looper.getMainLooper()).idle()
        println("signed in: ${login.isLogin()}")
    }

    /** Starts the activity an intent names, through create, start, resume and show. */
    private fun open(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        println("start ${type.name}")
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Runs the main looper, its clock kept with real time, until the activity starts another one
     * or finishes; the main screen is given one second, any other activity ten.
     */
    private fun awaitStarted(activity: Activity): Intent? {
        val end = System.currentTimeMillis() + if (activity.javaClass.simpleName == "MainActivity") 1_000 else 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            val finishing = activity.isFinishing
            shadowOf(app).nextStartedActivity?.let { return it }
            if (finishing) return null
            Thread.sleep(50)
        }
        return null
    }

    private fun printTexts(where: String, root: View) {
        println("--- $where shows:")
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(root)
    }

    private fun writePng(activity: Activity, name: String) {
        val root = activity.window.decorView
        val metrics = activity.resources.displayMetrics
        if (root.width == 0 || root.height == 0) {
            root.measure(
                View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY)
            )
            root.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val buildDir = File(System.getProperty("java.library.path")!!.split(File.pathSeparator)[0]).parentFile
        val png = File(buildDir, name)
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("window written to $png")
    }
}
