/*
 * A debug dialog that shows the effect environment. onViewCreated turns on dev config collection
 * in the negative component, and onDestroyView turns it off again, so collection runs only while
 * the view exists. Three coroutines in the view lifecycle scope fill three TextViews. One builds a
 * multi-section text from the beauty, sticker, gesture and core effect data APIs. One shows the
 * render info. One follows the negative component's config flow. Component APIs are looked up
 * again on every call through the context's componentManager.
 */
package tv.athena.live.beauty.ui.business.effect.env

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import tv.athena.live.beauty.component.beauty.api.inner.IInnerBeautyComponentApi
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.focus.R
import tv.athena.live.beauty.component.gesture.api.inner.IInnerGestureComponentApi
import tv.athena.live.beauty.component.negative.api.inner.IInnerNegativeComponentApi
import tv.athena.live.beauty.component.sticker.api.inner.IInnerStickerComponentApi
import tv.athena.live.beauty.ui.newui.utils.setAsLiveBottomDialogStyle
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.component.common.loginService

/**
 * The context is optional. When it is null, every lookup returns null, text sections print "null",
 * and the views are left unset.
 */
class EffectEnvFragment(private val componentContext: BeautyComponentContext? = null) : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.effect_env_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This undoes the enable call made in onViewCreated.
        resolveNegativeApi()?.enableDevConfigCollect(false)
    }

    override fun onStart() {
        super.onStart()
        // The window exists by onStart, so the configured animation style and centered gravity are
        // applied here.
        setAsLiveBottomDialogStyle(componentContext?.liveBeautyConfig?.bottomDialogAnimationStyle) {
            gravity = Gravity.CENTER
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 美颜业务信息设置
        val mBeautyDevInfo = requireView().findViewById<TextView>(R.id.effect_env_beauty_info)
        resolveNegativeApi()?.enableDevConfigCollect(true)
        // The block starts once the view lifecycle reaches resumed, and it is cancelled when the
        // view is destroyed.
        viewLifecycleScope.launchWhenResumed {
            val devInfo = StringBuilder()
            devInfo.append("========美颜配置信息=========")
            devInfo.appendSection("当前uid：${componentContext?.commonService?.loginService?.loginedUserFlow?.value}")
            devInfo.appendSection("功能黑名单：${componentContext?.coreEffectDataApi?.observeEffectTypes()?.value}")
            // Only a true result prints the yes text; false and null both print the no text.
            devInfo.appendSection("是否白名单脸型：${if (componentContext?.coreEffectDataApi?.checkEffectUpdate() == true) "是" else "否"}")
            // Concatenating a null result with + appends the text "null", so the header still
            // shows.
            devInfo.appendSection("========上一次使用贴纸========\n" + resolveStickerApi()?.getLastStickerDevConfig())
            devInfo.appendSection("========上一次使用手势=======\n" + resolveGestureApi()?.getLastGestureDevConfig())
            devInfo.appendSection("当前用户配置：${componentContext?.coreEffectDataApi?.getCurrentUserConfig()}")
            // Optional sections are added only when the API returns a non-null string.
            resolveBeautyApi()?.curBeautyDevConfig?.let { devInfo.appendSection(it) }
            resolveStickerApi()?.getCurStickerDevConfig()?.let { devInfo.appendSection(it) }
            mBeautyDevInfo.text = devInfo.toString()
        }

        val beautyRenderDevInfo = requireView().findViewById<TextView>(R.id.effect_env_render_info)
        viewLifecycleScope.launchWhenResumed {
            beautyRenderDevInfo.text = resolveBeautyApi()?.curBeautyRenderDevInfo
        }

        val devConfigView = requireView().findViewById<TextView>(R.id.effect_env_negative_info)
        viewLifecycleScope.launchWhenResumed {
            // collect keeps running while the flow is active, so it gets its own coroutine and
            // does not hold up the other launches. Each emission replaces the shown text.
            resolveNegativeApi()?.curDevConfig?.collect {
                devConfigView.text = it
            }
        }

    }

    /**
     * For example, appending "A" adds "\n\nA", which puts a blank line before each section.
     */
    private fun StringBuilder.appendSection(section: String) {
        append("\n\n$section")
    }

    /**
     * The API is looked up on every call and not cached, so each call reflects the manager's
     * current state.
     */
    private fun resolveBeautyApi(): IInnerBeautyComponentApi? {
        return componentContext?.componentManager?.getInnerComponentApi(IInnerBeautyComponentApi::class.java)
    }

    private fun resolveNegativeApi(): IInnerNegativeComponentApi? {
        return componentContext?.componentManager?.getInnerComponentApi(IInnerNegativeComponentApi::class.java)
    }

    private fun resolveStickerApi(): IInnerStickerComponentApi? {
        return componentContext?.componentManager?.getInnerComponentApi(IInnerStickerComponentApi::class.java)
    }

    private fun resolveGestureApi(): IInnerGestureComponentApi? {
        return componentContext?.componentManager?.getInnerComponentApi(IInnerGestureComponentApi::class.java)
    }
}
