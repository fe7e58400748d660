/*
 * Opens a web page in a half-screen popup when a routed URI arrives. The private query helpers
 * read URI parameters and fall back to defaults when a parameter is missing, empty or cannot be
 * parsed. run uses them to work out the portrait popup height and the landscape popup width in
 * pixels. It then optionally forces portrait orientation and checks the background color. Finally
 * it builds a WebViewPopupParam and shows it from a coroutine in the current foreground
 * FragmentActivity's lifecycleScope. init only stores the application context.
 */
package com.duowan.companion.webview.service

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.annotation.RouteDoc
import com.alibaba.android.arouter.facade.service.BusinessService
import com.duowan.companion.webview.popup.WebViewPopupBuilder
import com.duowan.companion.webview.popup.WebViewPopupParam
import com.yy.mobile.util.ColorUtil
import com.yy.mobile.util.DensityUtils
import com.yy.mobile.util.ScreenRotationUtils
import com.yy.mobile.util.activity.YYActivityManager
import com.yy.mobile.util.log.MLog

import kotlinx.coroutines.launch

import tv.athena.util.common.ScreenUtils

@Route(path = "/HalfWindow/openHalfWindow", name = "web半窗服务")
@RouteDoc(
    desc = "拉起web半窗",
    eg = "luoxi://HalfWindow/openHalfWindow?actUrl=www.baidu" +
            ".com&portrait=200&landscape=200&backGroudColor=ff0000&alpha=1.0f&ratio=0.5&enablePortrait=0&closeBtn=1",
    minVer = "2.5.0"
)
class OpenHalfWebWindowService : BusinessService {
    /**
     * Returns the parsed float, or the default (1f unless given) when the parameter is absent,
     * empty or not a number. alpha and emptyAlpha therefore default to 1.
     */
    private fun queryFloat(uri: Uri, name: String, default: Float = 1f): Float {
        var result = default
        val temp = uri.getQueryParameter(name)
        if (!TextUtils.isEmpty(temp) && temp != null) {
            val tempValue = temp.toFloatOrNull()
            if (tempValue != null) {
                result = tempValue
            }
        }
        return result
    }

    /**
     * Integer version with a default of 350. Every call without an explicit default (landscape,
     * portrait, enablePortrait) falls back to 350, so enablePortrait counts as on only when the
     * URI passes exactly 1.
     */
    private fun queryInt(uri: Uri, name: String, default: Int = 350): Int {
        var result = default
        val temp = uri.getQueryParameter(name)
        if (!TextUtils.isEmpty(temp) && temp != null) {
            val tempValue = temp.toIntOrNull()
            if (tempValue != null) {
                result = tempValue
            }
        }
        return result
    }

    /**
     * Same as queryFloat but defaults to 0f, so a missing ratio or heightRatio reads as 0 and the
     * height calculation in run skips it.
     */
    private fun queryFloatValue(uri: Uri, name: String, default: Float = 0f): Float {
        var result = default
        val temp = uri.getQueryParameter(name)
        if (TextUtils.isEmpty(temp).not() && temp != null) {
            val tempValue = temp.toFloatOrNull()
            if (tempValue != null) {
                result = tempValue
            }
        }
        return result
    }

    /**
     * The non-null assertion is reached only after isEmpty returned false, which rules out null as
     * well as an empty string.
     */
    private fun queryString(uri: Uri, name: String, default: String): String {
        var result = default
        val encode = uri.getQueryParameter(name)
        if (TextUtils.isEmpty(encode).not()) {
            result = encode!!
        }
        return result
    }

    var context: Context? = null
    /**
     * Only the application context is kept; run works from the context argument and the current
     * activity instead.
     */
    override fun init(context: Context?) {
        if (context != null) {
            this.context = context.applicationContext
        }
    }

    override fun run(uri: Uri?, context: Context?, bundle: Bundle?) {
        MLog.logInfo(TAG, "run:" + uri?.toString())
        // Without a URI or an actUrl parameter the method returns silently, and no popup is
        // created.
        uri ?: return
        val url = uri.getQueryParameter("actUrl")
        url ?: return
        if (TextUtils.isEmpty(url)) {
            MLog.logPrintFormat(TAG, "half window url = %s", url)
            return
        }
        MLog.logInfo(TAG, "run getQueryParameter url :$url")
        val landscape = queryInt(uri, "landscape")
        val portrait = queryInt(uri, "portrait")
        val ratio = queryFloatValue(uri, "ratio")
        var heightRatio = queryFloatValue(uri, "heightRatio")
        // Clamps heightRatio into 0..0.7; for example, 0.9 becomes 0.7 and -1 becomes 0.
        if (heightRatio > 0.7f) {
            heightRatio = 0.7f
        } else if (heightRatio < 0) {
            heightRatio = 0f
        }
        val screenWidth = ScreenUtils.getScreenWidth().toFloat()
        val screenHeight = ScreenUtils.getScreenHeight().toFloat()
        // Portrait height in px, chosen in order: heightRatio times screen height (0.5 on a 2400
        // px screen gives 1200). Otherwise screen width divided by ratio, if that is shorter than
        // the screen (1080 / 0.5 = 2160, used when the height is 2340). Otherwise portrait dp
        // converted to px.
        var portraitHeight = if (heightRatio > 0f) {
            (screenHeight * heightRatio).toInt()
        } else {
            if (ratio > 0f) {
                val dp = screenWidth / ratio
                if (dp < screenHeight) dp.toInt() else DensityUtils.dpToPx(portrait.toFloat())
            } else {
                DensityUtils.dpToPx(portrait.toFloat())
            }
        }
        // landscape is read in dp and converted to px; it becomes the width of the right-side
        // panel.
        val landscapeWidth = DensityUtils.dpToPx(landscape.toFloat())
        val enablePortrait = queryInt(uri, "enablePortrait")
        //设置竖屏
        if (enablePortrait == 1 && ScreenUtils.isLandscape() && context is Activity) {
            ScreenRotationUtils.setScreenPortrait(context)
        }
        // A missing "#" is added ("ff0000" becomes "#ff0000"). parseHexColor serves only as a
        // check, and any throwable resets the color to white.
        var backGroundColor = queryString(uri, "backGroudColor", "#ffffff")
        try {
            if (!backGroundColor.startsWith("#")) {
                backGroundColor = "#$backGroundColor"
            }
            ColorUtil.parseHexColor(backGroundColor)
        } catch (e: Throwable) {
            MLog.logExceptionError(TAG, e)
            backGroundColor = "#ffffff"
        }
        val backGroundAlpha = queryFloat(uri, "alpha")
        val emptyAlpha = queryFloat(uri, "emptyAlpha")
        val interceptClose = queryInt(uri, "interceptClose", 0)
        val unionActivityId = queryString(uri, "unionActivityId", "")
        MLog.logInfo(TAG,
            "bundle:${bundle?.getBoolean("isOpenGiftPanel")}, unionActivityId=${unionActivityId}")
        // Portrait layout: width 0 and a pixel height, anchored to the bottom and sliding up from
        // there.
        val portraitParam = WebViewPopupParam.WebViewPopupPosParam()
        portraitParam.apply {
            height = portraitHeight
            width = 0
            sizeType = WebViewPopupParam.WebViewPopupPosParam.SizeType.PX
            verticalGravity = WebViewPopupParam.WebViewPopupPosParam.VerticalGravity.BOTTOM.value
            animationType = WebViewPopupParam.AnimationType.SLIDE_FROMBOTTOM.value
        }
        // Landscape layout: height 0 and a pixel width, anchored right and sliding in from the
        // right.
        val landscapeParam = WebViewPopupParam.WebViewPopupPosParam()
        landscapeParam.apply {
            height = 0
            width = landscapeWidth
            sizeType = WebViewPopupParam.WebViewPopupPosParam.SizeType.PX
            horizontalGravity =
                WebViewPopupParam.WebViewPopupPosParam.HorizontalGravity.RIGHT.value
            animationType = WebViewPopupParam.AnimationType.SLIDE_FROMRINGTH.value
        }

        // The popup attaches to the foreground activity, not the context argument. If that
        // activity is not a FragmentActivity, nothing is shown, yet "run over" is still logged.
        val currentActivity = YYActivityManager.INSTANCE.currentActivity
        MLog.logInfo(TAG,"currentActivity is ${currentActivity.javaClass.name}")
        val currentFragmentActivity = if (currentActivity is FragmentActivity) {
            currentActivity
        } else null

        // Launching in lifecycleScope ties the show call to the activity's lifecycle, and the
        // coroutine is cancelled if the activity is destroyed.
        currentFragmentActivity?.lifecycleScope?.launch {
            val webViewPopupParam = WebViewPopupParam().apply {
                this.url = url
                this.isFullScreen = true
                this.portrait = portraitParam
                this.landscape = landscapeParam
                this.backGroundAlpha = backGroundAlpha
                this.dimAlpha = emptyAlpha
                this.backGroundColor = backGroundColor
            }
            WebViewPopupBuilder.createFromParam(webViewPopupParam)
                .show(currentFragmentActivity)
        }
        MLog.logInfo(TAG, "run over")
    }

    companion object {
        private const val TAG = "OpenHalfWebWindowService"
    }
}
