/*
 * Hosts a web page inside a React Native view by placing a WebViewFragment in this FrameLayout and
 * sending its page events back to JavaScript. The URL from props or commands is kept in a field.
 * When the view is attached to a window, a fragment is built from that URL and committed into this
 * view's id, and on detach it is removed. URL changes before attach only update the field; after
 * attach they also go to the live fragment. Each layout request is followed by a posted manual
 * measure and layout at the current bounds.
 */
package com.duowan.companion.reactnative.components.webview

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.duowan.companion.webview.WebViewFactory
import com.duowan.companion.webview.fragment.WebViewFragment
import com.duowan.companion.webview.fragment.callback.WebViewEventCallback
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.yy.mobile.reactnative.components.webview.event.PageErrorEvent
import com.yy.mobile.reactnative.components.webview.event.PageFinishEvent
import com.yy.mobile.reactnative.components.webview.event.PageStartEvent
import com.yy.mobile.reactnative.utils.RLog

class YYWebViewContainer(private val context: ThemedReactContext) : FrameLayout(context), WebViewEventCallback {

    companion object {
        private const val TAG = "YYWebViewContainer"
    }

    // Forces a measure and layout pass at the view's current size and position.
    private val layoutRunnable = Runnable {
        measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        layout(left, top, right, bottom)
    }
    /**
     * Last non-null URL received, read by onAttachedToWindow to build the fragment, so a URL set
     * before attach is not lost.
     */
    private var url: String = ""
    /**
     * Set only after a successful commit in attachFragment and cleared on detach or on commit
     * failure; loadUrlInternal does nothing while it is null.
     */
    private var fragment: WebViewFragment? = null
    /**
     * Manager used by the last attach, kept so detachFragment removes the fragment through the
     * same manager; null here makes detach a no-op.
     */
    private var fragmentManager: FragmentManager? = null

    fun loadUrl(url: String?) {
        RLog.debug(TAG, "loadUrl $url")
        // A null URL is ignored, leaving the stored URL and the current page unchanged.
        if (url != null) {
            this.url = url
            loadUrlInternal(url)
        }
    }

    fun reload(url: String?) {
        RLog.warn(TAG, "reload feature not support yet! url: $url")
    }

    fun goBack() {
        RLog.warn(TAG, "goBack feature not support yet!")
    }

    fun goForward() {
        RLog.warn(TAG, "goForward feature not support yet!")
    }

    fun setSubProcess(value: Boolean) {
        RLog.debug(TAG, "setSubProcess $value")
    }

    fun setUrl(url: String?) {
        RLog.debug(TAG, "setUrl $url")
        if (url != null) {
            this.url = url
            loadUrlInternal(url)
        }
    }

    override fun requestLayout() {
        super.requestLayout()
        // Every call posts another runnable, which later re-measures and re-lays this view at its
        // existing bounds so the fragment's view inside it gets sized.
        post(layoutRunnable)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        RLog.info(TAG, "onLayout $left, $top, right: $right, bottom: $bottom")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        RLog.debug(TAG, "onAttachedToWindow $url")
        // The factory may return null, in which case nothing is attached and later URL changes
        // only update the stored field; lazy loading is switched off on the new fragment before it
        // is committed.
        val fragment =
            WebViewFactory.create(url, this@YYWebViewContainer)?.apply {
                setLazyLoad(false)
            }
        if (fragment != null) {
            attachFragment(fragment)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        RLog.warn(TAG, "onDetachedFromWindow $fragment")
        // Pairs with the attach above, so re-attaching the view builds a fresh fragment from the
        // stored URL.
        fragment?.let(::detachFragment)
    }

    private fun attachFragment(fragment: WebViewFragment) {
        // Returns early if the view is not in a window, and then neither a fragment nor a manager
        // is stored.
        if (!isAttachedToWindow) {
            RLog.debug(TAG, "attachToView $url, attachToView isAttachedToWindow == false")
            return
        }
        val fragmentManager = resolveFragmentManager()
        this.fragmentManager = fragmentManager
        if (fragmentManager == null) {
            return
        }
        RLog.debug(TAG, "attachToView")
        try {
            // replace uses this view's id as the container id, so the fragment's view goes inside
            // this FrameLayout; the commit runs synchronously and is allowed even after the
            // activity has saved its state.
            fragmentManager
                .beginTransaction()
                .replace(id, fragment)
                .commitNowAllowingStateLoss()
            this.fragment = fragment
        } catch (exception: Throwable) {
            // After a failed commit the fragment is dropped, so loadUrl calls do nothing until the
            // next attach.
            this.fragment = null
            RLog.error(TAG, "attachToView, commit error, ", exception)
        }
    }

    private fun detachFragment(fragment: Fragment) {
        // Without a manager from an earlier attach, nothing is removed and the fragment field is
        // left as it is.
        val fragmentManager = this.fragmentManager ?: return
        RLog.debug(TAG, "detachToView")
        fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
        this.fragment = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        RLog.info(TAG, "onMeasure $width, $height")
    }

    private fun findFragmentManager(rootView: ViewGroup, activity: FragmentActivity): FragmentManager {
        // With no fragments in the activity, the view cannot sit inside one, so the activity's
        // manager is used. Otherwise the child manager of the fragment holding this view is used,
        // and when no fragment holds it, findFragment throws IllegalStateException and the
        // activity's manager is used instead.
        return if (activity.supportFragmentManager.fragments.isEmpty()) {
            activity.supportFragmentManager
        } else {
            try {
                FragmentManager.findFragment<Fragment>(rootView).childFragmentManager
            } catch (e: IllegalStateException) {
                activity.supportFragmentManager
            }
        }
    }

    private fun resolveFragmentManager(): FragmentManager? {
        // No current activity, or one that is not a FragmentActivity, yields null, which makes
        // attachFragment skip the commit.
        val activity = context.currentActivity ?: return null
        if (activity !is FragmentActivity) {
            return null
        }
        return findFragmentManager(this, activity)
    }

    private fun loadUrlInternal(url: String) {
        val fragment = this.fragment ?: return
        RLog.debug(TAG, "innerLoadUrl $url")
        fragment.loadUrl(url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Events with a null URL are dropped. The event is addressed by this view's id, and a
        // missing dispatcher skips it without error.
        url ?: return
        val dispatcher = UIManagerHelper.getEventDispatcherForReactTag(context, id)
        dispatcher?.dispatchEvent(PageStartEvent(id, url))
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        url ?: return
        val dispatcher = UIManagerHelper.getEventDispatcherForReactTag(context, id)
        dispatcher?.dispatchEvent(PageFinishEvent(id, url))
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return false
    }

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        // A null description or URL becomes an empty string, so the error event always carries
        // both fields.
        val desc = description ?: ""
        val failing = failingUrl ?: ""
        val dispatcher = UIManagerHelper.getEventDispatcherForReactTag(context, id)
        dispatcher?.dispatchEvent(PageErrorEvent(id, failing, errorCode, desc))
    }

}
