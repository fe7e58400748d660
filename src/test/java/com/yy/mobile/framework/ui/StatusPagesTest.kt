/*
 * Drives a home-tab page through its status screens under Robolectric: ExamplePage gives
 * BaseHomePageLinkFragment a container view and a counting load listener, and the test calls the
 * base class's show and hide methods in turn. After each call it drains the main looper and looks
 * up the child fragment under STATUS_FRAGMENT_TAG, so every check sees the transaction already
 * applied.
 */
package com.yy.mobile.framework.ui

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.yy.mobile.framework.R
import com.yy.mobile.framework.mvp.MvpPresenter
import com.yy.mobile.framework.mvp.MvpView
import com.yy.mobile.framework.ui.common.LoadingFragment
import com.yy.mobile.framework.ui.common.NetworkErrorFragment
import com.yy.mobile.framework.ui.common.NoDataFragmentWithBtn
import com.yy.mobile.framework.ui.common.ReloadFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A page as a home tab writes it: its view holds the status container, its load listener reloads. */
class ExamplePage : BaseHomePageLinkFragment<MvpPresenter<MvpView>, MvpView>(), MvpView {
    /**
     * Counts taps that reach the load listener; the network error page and the reload page are
     * each expected to add one.
     */
    var reloads = 0

    /**
     * The root view itself carries the status container id, so the page has no other content, and
     * a FrameLayout lets a child fragment fill it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.status_container }

    /**
     * A new listener is returned on each call, but all of them update the same reloads field, so
     * the count holds however often the base class asks.
     */
    override fun getLoadListener() = View.OnClickListener { reloads++ }
}

/**
 * A page on BaseHomePageLinkFragment shows loading, then no data with its button, then a network error whose tap
 * reloads through the page's load listener, then the reload page, which calls back the same way.
 */
@RunWith(RobolectricTestRunner::class)
class StatusPagesTest {

    @Test
    fun aPageShowsItsStatesAndReloads() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = ExamplePage()
        // commitNow adds the page synchronously, so its view and childFragmentManager exist before
        // the first show call.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // The lookup runs before the idle, so each call reports the state left by the calls before
        // it and then flushes anything still pending.
        fun shown() = page.childFragmentManager.findFragmentByTag(BaseHomePageLinkFragment.STATUS_FRAGMENT_TAG)
            .also { shadowOf(Looper.getMainLooper()).idle() }

        page.showLoading()
        shadowOf(Looper.getMainLooper()).idle()
        // isShown is true only if the view and all its ancestors are visible and attached, so this
        // also checks where the loading page was placed.
        assertTrue(shown() is LoadingFragment && shown()!!.view!!.isShown)

        var tapped = 0
        // The lambda is the button's own handler, separate from the page's load listener: the tap
        // below raises tapped and leaves reloads at 0, which the later count of 1 relies on.
        page.showNoDataWithBtn(0, "还没有关注的主播", "去看看") { tapped++ }
        shadowOf(Looper.getMainLooper()).idle()
        val noData = shown() as NoDataFragmentWithBtn
        assertEquals("还没有关注的主播", noData.requireView().findViewById<TextView>(R.id.status_tip).text.toString())
        val button = noData.requireView().findViewById<Button>(R.id.status_button)
        assertEquals("去看看", button.text.toString())
        button.performClick()
        assertEquals(1, tapped)

        page.showNetworkErr()
        shadowOf(Looper.getMainLooper()).idle()
        val error = shown() as NetworkErrorFragment
        assertEquals(1, page.childFragmentManager.fragments.size) // the error took the no-data page's place
        // A tap on the error page's root view goes through the page's load listener, raising
        // reloads from 0 to 1.
        error.requireView().performClick()
        assertEquals(1, page.reloads)

        page.showReload()
        shadowOf(Looper.getMainLooper()).idle()
        (shown() as ReloadFragment).requireView().performClick()
        // The reload page calls the same listener, so reloads goes from 1 to 2.
        assertEquals(2, page.reloads)

        page.hideStatus()
        shadowOf(Looper.getMainLooper()).idle()
        // No fragment is left under the status tag, so hideStatus removes the status page from the
        // child fragment manager.
        assertNull(shown())
    }
}
