package com.yy.dorlania.satellite

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.yy.dorlania.awaitAppStart
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.mobile.satellite.SateCacheEvent
import com.yy.mobile.util.AllowPrivacyUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import satellite.yy.com.layout.TrackLayout

/**
 * InitBizPrimary starts the satellite tracker after consent: the launch, a page shown and a click on
 * it reach the statistics SDK as "mbsatellite" events (through SatelliteContext's report delegate),
 * and the click is kept as the current event by its cache interceptor.
 * A fragment of a page is reported as content entering and leaving (through the fragment callbacks that
 * the tracker registers on each page).
 */
@RunWith(RobolectricTestRunner::class)
class SatelliteTrackTest {

    // consent outlives a test: the next one starts as a first run, so its own start tracks nothing yet
    @After
    fun takeBackConsent() = AllowPrivacyUtil.revokePrivacy()

    private fun satelliteEvents() = HiidoSDK.instance().reported.filter { it.startsWith("mbsatellite ") }

    @Test
    fun launchPageAndClickAreReported() {
        // the app's start ran InitBizPrimary before consent, which left the tracker off; consent starts it
        awaitAppStart()
        assertTrue(satelliteEvents().isEmpty())
        AllowPrivacyUtil.allowPrivacy()
        assertTrue(satelliteEvents().toString(), satelliteEvents().any { it.contains("tracetype=1,") })

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val button = Button(activity).apply { text = "Go"; id = 7; setOnClickListener { } }
        activity.setContentView(button, ViewGroup.LayoutParams(200, 100))
        assertTrue(satelliteEvents().any { it.contains("tracetype=20,") && it.contains("pageid=android.app.Activity,") })

        // the tracker's overlay sees the press first and wraps the button's listener, then the click is reported
        val decor = activity.window.decorView as ViewGroup
        val overlay = (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<TrackLayout>().single()
        activity.window.decorView.layout(0, 0, 200, 100)
        val now = SystemClock.uptimeMillis()
        overlay.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        button.performClick()

        val click = SateCacheEvent.getCurrentEvent()!!
        assertEquals(30, click.type)
        assertEquals("Go_7", click.resName)
        assertTrue(satelliteEvents().any { it.contains("tracetype=30,") && it.contains("resname=Go_7,") })
    }

    @Test
    fun aClickInADialogFragmentIsReported() {
        // a dialog's window pads its frame, so the overlay there does not start at the window's origin
        awaitAppStart()
        AllowPrivacyUtil.allowPrivacy()
        val page = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialogFragment = DialogFragment()
        dialogFragment.showNow(page.supportFragmentManager, "dialog")
        val button = Button(page).apply { text = "Ok"; id = 8; setOnClickListener { } }
        dialogFragment.requireDialog().setContentView(button)
        ShadowLooper.idleMainLooper()

        val decor = dialogFragment.requireDialog().window!!.decorView as ViewGroup
        val overlay = (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<TrackLayout>().single()
        val now = SystemClock.uptimeMillis()
        overlay.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        button.performClick()

        assertEquals("Ok_8", SateCacheEvent.getCurrentEvent()!!.resName)
        assertTrue(satelliteEvents().any { it.contains("tracetype=30,") && it.contains("resname=Ok_8,") })
    }

    @Test
    fun aFragmentShownAndLeftIsReportedAsContentEnterAndExit() {
        awaitAppStart()
        AllowPrivacyUtil.allowPrivacy()
        val page = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        page.get().supportFragmentManager.beginTransaction().add(android.R.id.content, Fragment()).commitNow()
        page.pause()

        fun content(type: Int) = satelliteEvents().filter {
            it.contains("tracetype=$type,") && it.contains("eventid=androidx.fragment.app.Fragment,") &&
                it.contains("pageid=androidx.fragment.app.FragmentActivity,")
        }
        assertTrue(content(40).isNotEmpty())
        assertEquals(content(40).size, content(41).size)
    }
}
