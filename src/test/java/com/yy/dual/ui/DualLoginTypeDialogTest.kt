/*
 * Both tests start the app and build a FragmentActivity. They subscribe to
 * DualLoginTypeDialogResultEvent on the RxBus, then call logout on the Darts-registered manager.
 * After idling the main looper, each finds the dialog by its "DualLoginTypeDialog" tag and
 * disposes its subscription at the end. One test checks the words beside each choice and a tap on
 * the first image. The other closes the dialog with back and expects a result with an empty
 * package.
 */
package com.yy.dual.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.duowan.basesdk.dual.DualAppLoginManager
import com.yy.android.sniper.api.darts.DartsApi
import com.yy.dorlania.R
import com.yy.dorlania.awaitAppStart
import com.yy.dorlania.event.DualLoginTypeDialogResultEvent
import com.yy.mobile.rxbus.RxBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The dual app's login-type choice as the app joins it: the Darts-registered DualAppLoginManager opens the dialog over
 * the current screen, each image choice shows its word, and tapping the first one closes the dialog, reports the
 * package and leaves the app needing scan login.
 */
@RunWith(RobolectricTestRunner::class)
class DualLoginTypeDialogTest {

    @Test
    fun choosingTheFirstTypeNeedsScanLogin() {
        awaitAppStart()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val manager = DartsApi.getDartsNullable(DualAppLoginManager::class.java)!!
        val results = mutableListOf<String?>()
        // Collects the launchPackage of each result event until dispose. The list is compared
        // whole, so an extra event would fail the assertion.
        val sub = RxBus.getDefault().toObservable(DualLoginTypeDialogResultEvent::class.java).subscribe { results += it.launchPackage }

        manager.logout()
        // Idling the main looper runs the queued work so that the dialog fragment can be found by
        // its tag. The cast fails if another fragment type holds that tag.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("DualLoginTypeDialog") as DualLoginTypeDialog
        val view = dialog.requireView()
        // each image choice carries its word
        for ((id, word) in listOf(R.id.iv_login_type_first to R.string.dual_login_type_first, R.id.iv_login_type_second to R.string.dual_login_type_second)) {
            // The word is searched among the image's siblings in its parent ViewGroup, not inside
            // the image view itself.
            val choice = view.findViewById<View>(id).parent as ViewGroup
            assertTrue((0 until choice.childCount).any { (choice.getChildAt(it) as? TextView)?.text?.toString() == activity.getString(word) })
        }

        view.findViewById<View>(R.id.iv_login_type_first).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the tap and another idle, the manager reports logged in and exactly one result
        // arrives, carrying the first type's package.
        assertTrue(manager.isLoggedIn())
        assertEquals(listOf("com.tencent.mm"), results)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("DualLoginTypeDialog") == null)
        sub.dispose()
    }

    @Test
    fun closingTheDialogWithBackReturnsNone() {
        awaitAppStart()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val results = mutableListOf<String?>()
        val sub = RxBus.getDefault().toObservable(DualLoginTypeDialogResultEvent::class.java).subscribe { results += it.launchPackage }

        DartsApi.getDartsNullable(DualAppLoginManager::class.java)!!.logout()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("DualLoginTypeDialog") as DualLoginTypeDialog
        dialog.requireDialog().onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // A back press gives exactly one event whose package is an empty string, not null.
        assertEquals(listOf(""), results)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("DualLoginTypeDialog") == null)
        sub.dispose()
    }
}
