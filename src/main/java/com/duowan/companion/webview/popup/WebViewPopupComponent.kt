/*
 * Hosts a web page in a dialog window: show() packs the popup param and optional custom JS modules
 * into the arguments, onViewCreated fetches the web fragment through the "/Web/Fragment" route and
 * puts it in a rounded, tinted container, and onStart sizes, places, dims and animates the window
 * from the portrait or landscape part of the param. The param is read from the arguments on each
 * use, so it comes back after the system rebuilds the fragment. The dismiss listener and the
 * fragment field live only in memory.
 */
package com.duowan.companion.webview.popup

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.duowan.companion.webview.R
import com.duowan.companion.webview.fragment.CustomApiModuleData
import com.duowan.companion.webview.fragment.WebFragmentCallBack
import com.duowan.companion.webview.fragment.WebViewFragment
import com.yy.mobile.framework.ui.widget.CornerRectFrameLayout
import com.yy.mobile.util.ColorUtil
import com.yy.mobile.util.log.MLog

/**
 * The half-screen (or full-screen) web pop-up: a dialog that hosts a [WebViewFragment] for
 * [WebViewPopupParam.url], sized, placed and animated by the param's portrait or landscape part.
 */
class WebViewPopupComponent : DialogFragment(), IWebViewPopupWrapperInterface {

    /**
     * Set only by show() and not stored in the arguments, so a fragment rebuilt from saved state
     * has no listener.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null
    /**
     * Null after a rebuild, which is why webViewFragment() falls back to looking up the child by
     * its tag.
     */
    private var webFragment: WebViewFragment? = null

    /**
     * Falls back to a default param when the arguments are missing or hold something else, so
     * callers never see null.
     */
    private val param: WebViewPopupParam
        get() = arguments?.getSerializable(KEY_PARAM) as? WebViewPopupParam ?: WebViewPopupParam()

    override fun dialogFragment(): DialogFragment = this

    override fun webViewFragment(): WebViewFragment? =
        webFragment ?: childFragmentManager.findFragmentByTag(WebViewFragment.TAG) as? WebViewFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A param without a cancelable value gives a dialog the user can cancel.
        isCancelable = param.cancelable ?: true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        Dialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val p = param
        return CornerRectFrameLayout(inflater.context).apply {
            id = R.id.web_fragment_container
            p.corner?.let { updateRound(it.mode, it.radius) }
            // A color that can't be parsed gives a white background instead of failing view
            // creation.
            val color = try {
                ColorUtil.parseHexColor(p.backGroundColor)
            } catch (e: Throwable) {
                Color.WHITE
            }
            // Alpha is a fraction scaled to 0..255. For example, 0.5 gives 127, a missing value
            // gives 255, and anything above 1 is clamped to 255.
            val alpha = ((p.backGroundAlpha ?: 1f) * 255).toInt().coerceIn(0, 255)
            setBackgroundColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On a restore, the child fragment manager brings back the web fragment by itself; adding
        // another here would stack two pages.
        if (savedInstanceState != null) return
        val p = param
        val title = p.titleBarParam
        val extras = Bundle().apply {
            putString("web_url", p.url)
            putBoolean("webshowtitle", title?.withTitleBar ?: false)
            putString("webtitle", title?.titleText ?: "")
            arguments?.getParcelableArrayList<CustomApiModuleData>(KEY_MODULES)?.let {
                putParcelableArrayList("customModules", it)
            }
        }
        // A missing route, or one that yields another type, closes the popup instead of showing an
        // empty dialog.
        val fragment = ARouter.getInstance().build("/Web/Fragment").with(extras).navigation() as? WebViewFragment
        if (fragment == null) {
            MLog.logError(TAG, "no web fragment for ${p.url}")
            dismissAllowingStateLoss()
            return
        }
        // The page's back action closes the whole popup.
        fragment.callBack = object : WebFragmentCallBack {
            override fun onBack() {
                dismissAllowingStateLoss()
            }
        }
        webFragment = fragment
        // commitNow puts the child in place before this method returns, so webViewFragment() finds
        // it at once.
        childFragmentManager.beginTransaction()
            .replace(R.id.web_fragment_container, fragment, WebViewFragment.TAG)
            .commitNowAllowingStateLoss()
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window ?: return
        val p = param
        val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Orientation is checked on every start. A missing part for that orientation falls back to
        // default sizes and gravity.
        val pos = (if (landscape) p.landscape else p.portrait) ?: WebViewPopupParam.WebViewPopupPosParam()
        val attributes = window.attributes
        if (p.isFullScreen) {
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT
        } else {
            attributes.width = toPx(pos.width, pos.sizeType)
            attributes.height = toPx(pos.height, pos.sizeType)
        }
        // Both gravity values index three-entry tables, so each must lie in 0..2. For example, 1
        // and 2 give a window centered horizontally at the bottom.
        attributes.gravity = HORIZONTAL[pos.horizontalGravity] or VERTICAL[pos.verticalGravity]
        // Without a dimAlpha, the dim flag is set but the amount is 0, so nothing behind the
        // window darkens.
        attributes.dimAmount = p.dimAlpha ?: 0f
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        pos.getAnimationResId()?.let { attributes.windowAnimations = it }
        window.attributes = attributes
    }

    /** A size of 0 fills the screen that way; designed px are of a 750 px wide design. */
    private fun toPx(value: Int, sizeType: WebViewPopupParam.WebViewPopupPosParam.SizeType): Int {
        // Negative sizes also fill the screen.
        if (value <= 0) return WindowManager.LayoutParams.MATCH_PARENT
        val metrics = resources.displayMetrics
        return when (sizeType) {
            WebViewPopupParam.WebViewPopupPosParam.SizeType.PX -> value
            // For example, 100 dp at density 2.75 gives 275 px.
            WebViewPopupParam.WebViewPopupPosParam.SizeType.DP -> (value * metrics.density).toInt()
            // Multiplication comes before integer division. For example, 375 on a 1080×2340 screen
            // gives 375*1080/750 = 540 px, half the short side.
            WebViewPopupParam.WebViewPopupPosParam.SizeType.DesignedPX ->
                value * minOf(metrics.widthPixels, metrics.heightPixels) / DESIGN_WIDTH
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    companion object {
        private const val TAG = "WebViewPopupComponent"
        private const val KEY_PARAM = "webViewPopupParam"
        private const val KEY_MODULES = "customModules"
        private const val DESIGN_WIDTH = 750
        private val HORIZONTAL = intArrayOf(Gravity.START, Gravity.CENTER_HORIZONTAL, Gravity.END)
        private val VERTICAL = intArrayOf(Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM)

        @JvmStatic
        fun show(
            activity: FragmentActivity?,
            param: WebViewPopupParam,
            modules: ArrayList<CustomApiModuleData>?,
            dismissListener: DialogInterface.OnDismissListener?
        ): IWebViewPopupWrapperInterface? {
            // Returns null, without showing anything, when there is no activity or it is finishing
            // or destroyed.
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                MLog.logError(TAG, "show: no live activity for ${param.url}")
                return null
            }
            val component = WebViewPopupComponent()
            component.arguments = Bundle().apply {
                putSerializable(KEY_PARAM, param)
                modules?.let { putParcelableArrayList(KEY_MODULES, it) }
            }
            component.dismissListener = dismissListener
            // DialogFragment.show commits asynchronously, so the component comes back before its
            // view exists and webViewFragment() is null until then.
            component.show(activity.supportFragmentManager, TAG)
            return component
        }
    }
}
