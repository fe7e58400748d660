/*
 * Tests the page-facing ui calls, one per test. openPage follows the web link, builds
 * YYMRWebActivity through its controller and returns the fragment's JS bridge, keeping the shadow
 * web view, the activity and the controller in fields that the helpers read later. Each test
 * invokes a call with JSON params and a callback name. It then checks the started intent, dialog,
 * toast or notification, or plays the user's part, and finally assertAnswer matches the script the
 * web view last loaded. So openPage must run before assertAnswer, allowOnThePrompt or any use of
 * page.
 */
package com.duowan.companion.webview.method.ui

import android.Manifest
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.duowan.companion.webview.activity.YYMRWebActivity
import com.duowan.companion.webview.followLink
import com.duowan.companion.webview.fragment.WebViewFragment
import com.duowan.companion.webview.keyboard.KeyboardInputDialogFragment
import com.yanzhenjie.permission.bridge.BridgeExecDirectActivity
import com.yy.mobile.js.NewYYJSInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView

/**
 * A web page's "ui" calls (AndroidJSInterfaceV2 and the generated ui binder) reach their handlers and the
 * answer comes back to the page's callback: clipboard, toasts, the alert dialog, the action sheet, the text input dialog, share, a local push, going home,
 * and the location, notification and battery-optimisation requests.
 */
@RunWith(RobolectricTestRunner::class)
class PageUiMethodsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * These are set only by openPage; reading one before it runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var webView: ShadowWebView
    private lateinit var page: YYMRWebActivity
    /**
     * The controller is kept so a test can drive pause and resume, which the notification test
     * uses to stand for leaving the page and coming back.
     */
    private lateinit var pageController: ActivityController<YYMRWebActivity>

    private fun openPage(): NewYYJSInterface {
        val home = followLink("dorlania://Web/View?web_url=https%3A%2F%2Fpage.example%2Fh5.html")
        // setup() takes the activity through create, start and resume, so the fragment and its web
        // view exist before the lookup below.
        pageController = Robolectric.buildActivity(YYMRWebActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        page = pageController.get()
        // Draining the main looper lets pending fragment work and posted loads finish before the
        // fragment is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        webView = shadowOf((page.supportFragmentManager.findFragmentByTag("WebViewFragment") as WebViewFragment).webview)
        // The cast throws ClassCastException if the object registered under this name is of
        // another type.
        return webView.getJavascriptInterface("AndroidJSInterfaceV2") as NewYYJSInterface
    }

    /** The page's callback was called with the expected answer. */
    private fun assertAnswer(callback: String, expected: String) {
        // Answers come through posted main-thread work, so the looper is drained first. For
        // example, assertAnswer("onCopied", "JSON.parse(1)") passes only when the last loaded URL
        // contains both pieces.
        shadowOf(Looper.getMainLooper()).idle()
        val js = webView.lastLoadedUrl
        // Only the last load is seen, so an answer that a later load replaced is never checked;
        // passing js as the message shows the actual script on failure.
        assertTrue(js, js.contains(callback) && js.contains(expected))
    }

    /** The user allows the permissions on the prompt that the page's request opened. */
    private fun allowOnThePrompt(vararg permissions: String) {
        // This takes the next recorded started intent, and the check fails if it is not the bridge
        // activity.
        val ask = shadowOf(app).nextStartedActivity
        assertEquals(BridgeExecDirectActivity::class.java.name, ask.component?.className)
        val prompt = Robolectric.buildActivity(BridgeExecDirectActivity::class.java, ask).create().get()
        shadowOf(app).grantPermissions(*permissions)
        // Each name is reported granted, one PERMISSION_GRANTED per entry; for example, two
        // permissions give an array of two results.
        prompt.onRequestPermissionsResult(2, arrayOf(*permissions), IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED })
    }

    @Test
    fun pageCopiesTextToTheClipboard() {
        val bridge = openPage()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        bridge.invoke("ui", "copyText", """{"text":"invite-42"}""", "onCopied")
        // copyText is expected to answer with a bare 1 and setPasteboard with a code object, so
        // the two calls use different patterns.
        assertAnswer("onCopied", "JSON.parse(1)")
        assertEquals("invite-42", clipboard.primaryClip!!.getItemAt(0).text)

        bridge.invoke("ui", "setPasteboard", """{"pasteboard":"code-77"}""", "onPasted")
        assertAnswer("onPasted", "\"code\":0")
        assertEquals("code-77", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun pageShowsToasts() {
        val bridge = openPage()
        // This reads the text from the toast's custom view, so a toast without one makes the !!
        // throw.
        fun latestText() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(com.duowan.companion.base.R.id.v).text.toString()

        bridge.invoke("ui", "toast", """{"msg":"Saved"}""", "onToast")
        assertAnswer("onToast", "\"code\":0")
        assertEquals("Saved", latestText())

        bridge.invoke("ui", "toastCenter", """{"msg":"Sent"}""", "onToastCenter")
        assertAnswer("onToastCenter", "\"code\":0")
        assertEquals("Sent", latestText())
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().gravity)
    }

    @Test
    fun pageAlertDialogAnswersWithTheTappedButton() {
        val bridge = openPage()

        bridge.invoke("ui", "showAlertDialog", """{"message":"Leave the page?","buttons":["Stay","Leave"],"cancelable":true}""", "onAlert")
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val window = dialog.window!!
        assertEquals("Leave the page?", window.findViewById<TextView>(com.yy.mobile.framework.R.id.k0).text.toString())
        assertEquals("Stay", window.findViewById<TextView>(com.yy.mobile.framework.R.id.l).text.toString())
        // the page's "cancelable" lets the back key close it, a touch outside does not (cancelOnTouchOutside: false)
        assertTrue(shadowOf(dialog).isCancelable)
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside)

        window.findViewById<TextView>(com.yy.mobile.framework.R.id.p).performClick() // "Leave", the second button
        // The raw string keeps its backslashes, so the match expects the index key with escaped
        // quotes, as it sits inside the loaded script.
        assertAnswer("onAlert", """\"index\":1""")
        assertFalse(dialog.isShowing)
    }

    @Test
    fun pageActionSheetAnswersWithTheTappedButton() {
        val bridge = openPage()

        bridge.invoke("ui", "showActionSheet", """{"title":"Add a photo","buttons":["Camera","Album"]}""", "onSheet")
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        val buttons = sheet.window!!.findViewById<ViewGroup>(com.yy.mobile.framework.R.id.R)
        assertEquals("Add a photo", sheet.window!!.findViewById<TextView>(com.yy.mobile.framework.R.id.k1).text.toString())
        // Child 1 is the second entry of the page's buttons array, the same index the page is
        // expected to hear after the tap.
        assertEquals("Album", (buttons.getChildAt(1) as TextView).text.toString())

        buttons.getChildAt(1).performClick()
        assertAnswer("onSheet", "JSON.parse(1)") // the tapped button's index
    }

    @Test
    fun pageTextInputDialogSendsTheTypedText() {
        val bridge = openPage()

        bridge.invoke("ui", "openEditKeyboard", """{"hint":"your name","content":"ab"}""", "onEdit")
        shadowOf(Looper.getMainLooper()).idle()
        // requireView throws if the fragment has no view yet, which is why the looper is idled
        // before this lookup.
        val root = (page.supportFragmentManager.findFragmentByTag("webview_editor") as KeyboardInputDialogFragment).requireView()
        val edit = root.findViewById<EditText>(com.duowan.companion.webview.R.id.edit)
        assertEquals("ab", edit.text.toString())
        assertEquals("your name", edit.hint.toString())
        // The new text replaces the prefilled ab, so the answer has to carry what the user typed.
        edit.setText("hello page")
        root.findViewById<TextView>(com.duowan.companion.webview.R.id.input_enter).performClick()
        assertAnswer("onEdit", "hello page")
    }

    @Test
    fun pageAsksForLocation() {
        val bridge = openPage()

        bridge.invoke("ui", "requestLocationPermission", "{}", "onLocation")
        shadowOf(Looper.getMainLooper()).idle()
        allowOnThePrompt(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // For location, the test expects the result in a data string, not a code.
        assertAnswer("onLocation", "\"data\":\"1\"")
    }

    /** Refused on the prompt, the page hears "0"; asked again, the notification settings open and the page hears "1" once it is back. */
    @Test
    fun pageAsksForNotifications() {
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        notifications.setNotificationsEnabled(false)
        val bridge = openPage()

        bridge.invoke("ui", "requestNotificationPermission", "{}", "onNotify")
        shadowOf(Looper.getMainLooper()).idle()
        val prompt = Robolectric.buildActivity(BridgeExecDirectActivity::class.java, shadowOf(app).nextStartedActivity).create()
        // POST_NOTIFICATIONS is reported denied, so the first request is expected to answer "0"
        // once the page is resumed.
        prompt.get().onRequestPermissionsResult(2, arrayOf(Manifest.permission.POST_NOTIFICATIONS), intArrayOf(PackageManager.PERMISSION_DENIED))
        prompt.destroy()
        pageController.pause().resume() // the page is in front again
        assertAnswer("onNotify", "\"data\":\"0\"")

        // Notifications are still off, so the second request is expected to open the app's
        // notification settings instead of the prompt.
        bridge.invoke("ui", "requestNotificationPermission", "{}", "onNotifyAgain")
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(app).nextStartedActivity.action)
        pageController.pause() // the settings cover the page
        shadowOf(Looper.getMainLooper()).idle()
        // Turning notifications on between pause and resume stands for the user enabling them in
        // settings, so the page is expected to hear "1".
        notifications.setNotificationsEnabled(true)
        pageController.resume()
        assertAnswer("onNotifyAgain", "\"data\":\"1\"")
    }

    /** A page's local push shows a notification whose tap opens its link in the app's scheme screen. */
    @Test
    fun pageLocalPushOpensItsLinkInTheApp() {
        val bridge = openPage()

        bridge.invoke("ui", "showLocalPush", """{"title":"Hi","desc":"A new look","uri":"dorlania://home"}""", "onPush")
        shadowOf(Looper.getMainLooper()).idle()
        allowOnThePrompt(Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails unless exactly one notification was posted.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The saved intent is what a tap on the notification would fire. Its data must be the
        // page's uri, and it must resolve to an activity.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals("dorlania://home", tap.dataString)
        assertNotNull(tap.component?.className, app.packageManager.resolveActivity(tap, 0))
    }

    /** A page's ui.gotoHomePage brings the app's main screen to the front, clearing the screens above it. */
    @Test
    fun pageGoesBackToTheHomeScreen() {
        val bridge = openPage()

        bridge.invoke("ui", "gotoHomePage", "{}", "onHome")
        val home = shadowOf(app).nextStartedActivity
        assertNotNull(home.component?.className, app.packageManager.resolveActivity(home, 0))
        // Masking keeps only the CLEAR_TOP bit, so other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The expected text has a space after the colon, unlike the other answers checked here.
        assertAnswer("onHome", "\"code\": 0")
    }

    @Test
    fun pageSharesThroughTheShareSheet() {
        val bridge = openPage()

        bridge.invoke("ui", "share", """{"shareType":"wechat","title":"Try it","desc":"My look","imgUrl":"","shareUrl":"https://page.example/s/1"}""", "onShare")
        val sheet = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, sheet.action)
        // The typed getParcelableExtra overload exists only from API 33.
        val send = sheet.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        // The title, desc and shareUrl are expected to be joined with newlines into one
        // EXTRA_TEXT.
        assertEquals("Try it\nMy look\nhttps://page.example/s/1", send.getStringExtra(Intent.EXTRA_TEXT))
        assertAnswer("onShare", "\"code\":0")
    }

    @Test
    fun pageAsksToLeaveBatteryOptimisation() {
        val bridge = openPage()

        bridge.invoke("ui", "requestBatteryOptimization", "{}", "onBattery")
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, settings.action)
        // The request names this app through a package: URI built from its own package name.
        assertEquals("package:${app.packageName}", settings.dataString)
        assertAnswer("onBattery", "\"code\":0")
    }
}
