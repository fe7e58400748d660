/*
 * Lets the user pick the green-screen key color by dragging a point over the preview, then confirm
 * or cancel it. Touch positions from GreenMattingTouchView go to getAndSetColor, which maps them
 * through the settings view model, samples a color, shows it in the loupe and may apply it at
 * once. layoutColorViews keeps the loupe and the confirm icon next to the point. Confirming sets
 * isConfirmed and applies curHexColor; otherwise onDestroyView reapplies originHexColor. viewWidth
 * and viewHeight stay zero until initColorPosition runs after layout, and sampling is skipped
 * until then.
 */
package tv.athena.live.beauty.ui.matting.view

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import com.yy.dorlania.R
import tv.athena.live.beauty.component.matting.data.ColorOptType
import tv.athena.live.beauty.component.matting.data.GreenMattingParam
import tv.athena.live.beauty.component.matting.utils.MattingEffectTip
import tv.athena.live.beauty.ui.matting.view.widget.GreenMattingTakeColorView
import tv.athena.live.beauty.ui.matting.view.widget.GreenMattingTouchView
import tv.athena.live.beauty.ui.matting.viewmodel.GreenMattingSettingViewModel
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.getScreenWidth
import tv.athena.live.beauty.ui.newui.utils.dpToPx
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper

class GreenMattingTakeColorFragment(
    private val settingViewmodel: GreenMattingSettingViewModel,
    private val componentViewModel: MattingComponentViewModel
) : Fragment() {

    companion object {
        const val TAG = "green==GreenMattingTakeColorFragment"
    }

    /**
     * originHexColor is the KeyColor value read in onViewCreated and restored on an unconfirmed
     * exit; curHexColor is the last color sampled.
     */
    private var originHexColor: String? = null
    private var curHexColor: String? = null
    /**
     * Cleared in onViewCreated and set only by confirmColor; onDestroyView reads it to decide
     * whether to revert.
     */
    private var isConfirmed: Boolean = false
    /**
     * Starting position in pixels, replaced by the container centre in initColorPosition.
     */
    private var curX: Int = dpToPx(303)
    private var curY: Int = dpToPx(341)
    /**
     * Container size in pixels; while either is zero, getAndSetColor drops every touch.
     */
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        LogWrapper.info(TAG, "onCreateView")
        return inflater.inflate(R.layout.take_color_layout, container, false)
    }

    /**
     *
     * Called when the view previously created by [.onCreateView] has
     * been detached from the fragment.  The next time the fragment needs
     * to be displayed, a new view will be created.  This is called
     * after [.onStop] and before [.onDestroy].  It is called
     * *regardless* of whether [.onCreateView] returned a
     * non-null view.  Internally it is called after the view's state has
     * been saved but before it has been removed from its parent.
     */
    override fun onDestroyView() {
        // Releases the render hold the drag listener may have set, so tearing the view down
        // mid-drag does not leave it held.
        componentViewModel.holdOnBgEffectRender(false)
        if (!isConfirmed) {
            LogWrapper.v(TAG, "onDestroyView: resetColor, originHexColor=$originHexColor")
            applyHexColor(originHexColor)
        }
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        LogWrapper.info(TAG, "onStop")
        // Runs on every stop, whether or not a color was confirmed.
        componentViewModel.forceUpdateComponentUserConfig()
    }

    /**
     * Called immediately after [.onCreateView]
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     *
     * @param view The View returned by [.onCreateView].
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment's fields outlive its view, so a confirmation from an earlier view must not
        // stop the revert for this one.
        isConfirmed = false
        // Reads the segment-type KeyColor param; if the repo or the param is missing,
        // originHexColor becomes null and that null is what a revert applies.
        val originColorParams = getComponentViewModel().greenMattingRepoFlow.value?.findGreenMattingParam(
            "KeyColor",
            GreenMattingParam.ParamsType.SEGMENT.id
        )
        LogWrapper.info(TAG, "onCreateView: origin colorParams=$originColorParams")
        originHexColor = originColorParams?.curValue

        requireView().findViewById<ImageView>(R.id.cancelIv).setOnClickListener {
            cancelFromButton(it)
        }

        requireView().findViewById<ImageView>(R.id.colorIcon).setOnClickListener {
            confirmFromButton(it)
        }

        requireView().findViewById<GreenMattingTouchView>(R.id.imageTakeColorContainer).apply {
            // Each report updates the point and samples it; the relayout is posted to the loupe
            // view so it runs after pending layout work.
            setOnPositionChangeCallback { x, y, needSetColor ->
                curX = x
                curY = y
                getAndSetColor(intArrayOf(curX, curY), needSetColor)

                this@GreenMattingTakeColorFragment.view?.findViewById<GreenMattingTakeColorView>(R.id.takeColorView)?.post {
                    layoutColorViews()
                }
            }
            setOnDragChangedListener {
                // The boolean from the touch view holds background effect rendering while a drag
                // is in progress.
                componentViewModel.holdOnBgEffectRender(it)
            }
            setOnCompleteListener {
                LogWrapper.v(TAG, "onCompleteListener: hasChange=$it")
                // With a change the color is confirmed; without one the dialog just closes and
                // isConfirmed stays false, so onDestroyView reapplies originHexColor.
                if(it){
                    confirmColor()
                }else {
                    closeSettingDialog()
                }
            }
        }
        // Posted so the container has been measured before its size is read.
        requireView().findViewById<GreenMattingTakeColorView>(R.id.takeColorView)?.post {
            initColorPosition()
        }
    }

    private fun closeSettingDialog() {
        getComponentViewModel().greenMattingDialogManager?.apply {
            hideTakeColorView()
            showSettingDialog(true)
        }
    }

    /**
     * isFromBtn only changes the log line. The flag is set before the dialog manager hides this
     * view, so a teardown started by hiding already sees the confirmation.
     */
    private fun confirmColor(isFromBtn: Boolean = false) {
        isConfirmed = true
        getComponentViewModel().greenMattingRepoFlow.value?.updateCurColorOptType(ColorOptType.AUTO_GET_COLOR)
        getComponentViewModel().greenMattingDialogManager?.apply {
            hideTakeColorView()
            showSettingDialog(true)
        }
        LogWrapper.info(
            TAG,
            "click confirm Color: x=$curX, y=$curY, color=$curHexColor, isFromBtn=$isFromBtn"
        )
        // curHexColor is still null if no sample has succeeded yet.
        applyHexColor(curHexColor)
    }

    private fun confirmFromButton(view: View) {
        confirmColor(true)
    }

    private fun cancelFromButton(view: View) {
        LogWrapper.info(TAG, "click cancel")
        closeSettingDialog()
    }

    // 视频打点&拾色
    private fun getAndSetColor(pos: IntArray, needSetColor: Boolean = false) {
        // Runs in the view's lifecycle scope, so the work is cancelled with the view; any
        // exception, including a color string that fails to parse, is logged and swallowed.
        LogWrapper.info(TAG, "getAndSetColor pos=${pos.contentToString()} mCurX=$curX mCurY=$curY needSetColor=$needSetColor")
        viewLifecycleScope().launch {
            try {
                if (viewWidth <= 0 || viewHeight <= 0) {
                    LogWrapper.info(TAG, "getAndSetColor ignore, mViewWidth=$viewWidth mViewHeight=$viewHeight" +
                            "pos=${pos.contentToString()} mCurX=$curX mCurY=$curY")
                    return@launch
                }
                // The triple holds the mapped position, two params and two extra params, passed in
                // that order to getColorByPosition.
                val convertRet = getSettingViewModel().convertTouchPosition(
                    pos, viewWidth, viewHeight
                )
                val mappedPos = convertRet.first
                val params = convertRet.second
                val extraParams = convertRet.third
                val colorResult = getSettingViewModel().getColorByPosition(
                    mappedPos,
                    params[0],
                    params[1],
                    extraParams[0],
                    extraParams[1]
                )
                // check pos is match
                if (colorResult.second[0] != mappedPos[0] || colorResult.second[1] != mappedPos[1]) {
                    // The result is used only when its reported position equals the requested one;
                    // otherwise curHexColor and the loupe keep their previous values.
                    LogWrapper.info(
                        TAG,
                        "getAndSetColor ignore, colorResult=${colorResult.first} ${colorResult.second.contentToString()} posParams=${mappedPos.contentToString()}" +
                            " mCurX=$curX mCurY=$curY"
                    )
                    return@launch
                }
                curHexColor = colorResult.first
                LogWrapper.info(
                    TAG,
                    "getAndSetColor: mCurHexColor=$curHexColor posParams=${colorResult.second.contentToString()}"
                )
                view?.findViewById<GreenMattingTakeColorView>(R.id.takeColorView)?.setColor(
                    Color.parseColor(
                        curHexColor
                    )
                )
                // True applies the sample to the preview right away; otherwise it waits for
                // confirmColor.
                if (needSetColor) {
                    applyHexColor(curHexColor)
                }
            } catch (e: Exception) {
                LogWrapper.info(TAG, "getAndSetColor: error pos=${pos.contentToString()},e=$e")
            }
        }

    }

    private fun applyHexColor(hexColor: String?) {
        getSettingViewModel().setColorToOf(hexColor)
    }

    fun getComponentViewModel() = componentViewModel

    fun getSettingViewModel() = settingViewmodel

    private fun initColorPosition() {
        // Called once after layout; e.g. a 1080×1920 container puts the point at (540, 960).
        viewHeight = requireView().findViewById<GreenMattingTouchView>(R.id.imageTakeColorContainer)?.height ?: 0
        viewWidth = requireView().findViewById<GreenMattingTouchView>(R.id.imageTakeColorContainer)?.width ?: 0
        curX = viewWidth / 2
        curY = viewHeight / 2
        requireView().findViewById<GreenMattingTouchView>(R.id.imageTakeColorContainer)
            .setPosition(curX, curY)
        layoutColorViews()
        showEffectTip()
        val colorParamsType =
            getComponentViewModel().greenMattingRepoFlow.value?.usingParamsFlow?.value?.findCurUsingParam(
                "KeyColor",
                GreenMattingParam.ParamsType.SEGMENT.id
            )
        // The loupe starts with the KeyColor value currently in use, not the sampled one.
        requireView().findViewById<GreenMattingTakeColorView>(R.id.takeColorView).setDefaultColor(
            colorParamsType?.curValue
        )
    }

    private fun showEffectTip() {
        requireView().findViewById<GreenMattingTakeColorView>(R.id.takeColorView)?.let {
            MattingEffectTip.showGreenMattingTakeColorTip(it)
        }
    }

    private fun layoutColorViews() {
        // The loupe is a 100dp square centred on the point: margins are curX − 50dp and curY −
        // 50dp.
        view?.findViewById<GreenMattingTakeColorView>(R.id.takeColorView)
            ?.layoutParams = FrameLayout.LayoutParams(
            dpToPx(100),
            dpToPx(100)
        ).also {
            it.topMargin = curY - dpToPx(50)
            it.leftMargin = curX - dpToPx(50)
        }

        // 拾色中心点：靠近上边缘或屏幕右边缘时换到另一侧
        val colorCircleTopMargin: Int = when {
            // The 30dp icon, shifted 15dp to centre it, sits 50dp above the point, or 50dp below
            // when that would go past the top; at 1dp = 1px, curY 40 gives 40 − 65 = −25, so top =
            // 40 + 35 = 75.
            curY - dpToPx(50) - dpToPx(15) < 0 -> {
                curY + dpToPx(50) - dpToPx(15)
            }

            else -> {
                curY - dpToPx(50) - dpToPx(15)
            }
        }
        val colorCircleLeftMargin: Int = when {
            // The check uses the screen width, not the container's; with a 1080px screen and curX
            // 1040, 1080 − 1040 − 65 = −25 < 0, so left = 1040 − 65 = 975, otherwise curX + 35.
            getScreenWidth() - curX - dpToPx(50) - dpToPx(15) < 0 -> {
                curX - dpToPx(50) - dpToPx(15)
            }

            else -> {
                curX + dpToPx(50) - dpToPx(15)
            }
        }
        // colorIcon is also the confirm button, so the tap target follows the point.
        view?.findViewById<ImageView>(R.id.colorIcon)?.layoutParams = FrameLayout.LayoutParams(
            dpToPx(30),
            dpToPx(30)
        ).also {
            it.topMargin = colorCircleTopMargin
            it.leftMargin = colorCircleLeftMargin
        }
    }
}
