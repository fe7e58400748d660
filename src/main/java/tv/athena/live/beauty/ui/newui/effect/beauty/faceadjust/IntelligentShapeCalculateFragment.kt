/*
 * Shows a full-screen dialog that runs the intelligent face-shape calculation over the camera
 * preview and walks the user through its calculating, progress, result and error states. On view
 * creation it publishes its panel type and readiness to the common service flows and sets up the
 * views. It then starts collectors on the shape view model's tips, failure and progress flows and
 * asks the view model to apply the calculation effect. Each state is a fixed set of view
 * visibilities applied by one of four layout methods, switched by those collectors or by retry.
 * Dismissal undoes the flows, status and effect that creation set up.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import tv.athena.live.beauty.bean.ModifyType
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import com.yy.dorlania.R
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.api.ResourceAdapter
import tv.athena.live.beauty.core.api.bean.PanelDetailFragmentType
import tv.athena.live.beauty.ui.bridge.commonDialogService
import tv.athena.live.beauty.ui.business.effect.viewmodel.intelligent.IntelligentShapeViewModel
import tv.athena.live.beauty.ui.newui.effect.NoTitleDialogFragment
import tv.athena.live.beauty.ui.newui.effect.beauty.intelligent.IntelligentAdjustDialogFragment
import tv.athena.live.beauty.ui.newui.effect.dialog.ConfirmDialogBuilder
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.getScreenHeight
import tv.athena.live.beauty.ui.newui.utils.PanelHideEventUtils
import tv.athena.live.beauty.ui.newui.utils.setAsLiveBottomDialogStyle
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.setViewVisible
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.component.common.cameraService

/**
 * 智能整形处理加载界面
 */
class IntelligentShapeCalculateFragment(
    private val beautyContext: BeautyComponentContext? = null,
    private val componentViewModel: BeautyComponentViewModel? = null,
    private val fromNewGuide: Boolean = false
) : NoTitleDialogFragment() {

    companion object {
        const val TAG = "IntelligentShapeCalculateFragment"
    }

    /**
     * The choice between a real view model and a null one is made once, when the fragment is
     * constructed. The real lazy is used only when both constructor arguments are non-null. Every
     * shapeViewModel call in this class is null-safe, so a fragment built with the default null
     * arguments shows its views but drives no effect.
     */
    private val shapeViewModel: IntelligentShapeViewModel? by if (beautyContext != null && componentViewModel != null) {
        createViewModelLazy(IntelligentShapeViewModel::class, { viewModelStore }, factoryProducer = {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // The non-null assertions cannot fail here because the enclosing branch
                    // already checked both values. The cast is unchecked because the factory only
                    // ever builds IntelligentShapeViewModel.
                    return IntelligentShapeViewModel(beautyContext!!, componentViewModel!!) as T
                }
            }
        })
    } else {
        LogWrapper.info(
            "CommonExt",
            "[createNullableViewModel] fragment:${(this::class.java.canonicalName)} null viewModel"
        )
        // Without a context there is no view model; the delegate always yields null
        object : Lazy<IntelligentShapeViewModel?> {
            override val value: IntelligentShapeViewModel?
                get() = null

            // Reports initialized so that nothing waits on or retries creating a value that is
            // always null.
            override fun isInitialized(): Boolean = true
        }
    }

    /**
     * Read once at construction. When it is null, initViews and saveResult skip their colour
     * overrides and keep the layout's own colours.
     */
    private val resourceAdapter: ResourceAdapter? = beautyContext?.getCommonService()?.getResourceAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialized in onCreate, before the view exists, so the view model is ready when
        // onViewCreated starts the collectors and the calculation.
        shapeViewModel?.initialize()
    }

    /**
     * Teardown mirrors onViewCreated and observeViewModel. The panel detail flow goes back to
     * None, both ready flows go back to false, and the status set true in observeViewModel is
     * reset. Every dismissal path, including closeDialog and a confirmed save, ends here.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        LogWrapper.info("IntelligentShape", "[IntelligentShapeCalculateFragment] [onDismiss]")
        shapeViewModel?.destroyCalculateEffect()
        shapeViewModel?.setIntelligentShapeStatus(false)
        beautyContext?.getCommonService()?.getPanelDetailFlow()?.tryEmit(PanelDetailFragmentType.None)
        beautyContext?.getCommonService()?.getMutableReadyFlow()?.tryEmit(false)
        beautyContext?.getCommonService()?.getMutableDataReadyFlow()?.tryEmit(false)
        shapeViewModel?.exitEffect()
        // Restores the screen orientation held by the intelligent manage flow, if that flow
        // currently has a value.
        componentViewModel?.getIntelligentManageFlow()?.value?.restoreLastScreenOrientation(activity)
    }

    /**
     * Makes the dialog window transparent, full screen and dimmed behind, and lets it draw into
     * the display cutout. onViewCreated later sets dimAmount to 0 and replaces the background, so
     * these values only apply until the view is created.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Touching outside dismisses the dialog, which runs the same onDismiss teardown as the
        // close button.
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val attributes = dialog.window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND) // Model框出现时底层Fragment变暗的效果
        attributes?.dimAmount = 0.6f

        attributes?.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        dialog.window?.attributes = attributes
        // The window is transparent here, so the status bar shows the content drawn beneath it.
        setStatusBarStyle(dialog.window!!, Color.TRANSPARENT)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sla_fragment_intelligent_shape_calculate, container, false)
    }

    override fun onStart() {
        super.onStart()
    }


    /**
     * The order matters: the window style is set first, then the shared flows announce this panel,
     * then initViews puts the views into the calculating layout. Only after that do the collectors
     * start, since they switch away from that layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Sizes the window to the full screen height and clears the dim set in onCreateDialog. The
        // tinted background on the next line then takes over the darkening.
        setAsLiveBottomDialogStyle(beautyContext?.getLiveBeautyConfig()?.bottomDialogAnimationStyle) {
            height = getScreenHeight()
            dimAmount = 0f
            flags = flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        }
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#66000000")))
        super.onViewCreated(view, savedInstanceState)
        // Registers this dialog to be hidden by the common service's panel-hide events.
        PanelHideEventUtils.setHideEventListener(beautyContext?.getCommonService(), this)

        beautyContext?.getCommonService()?.getPanelDetailFlow()
            ?.tryEmit(PanelDetailFragmentType.IntelligentShapeCalculate)
        beautyContext?.getCommonService()?.getMutableReadyFlow()?.tryEmit(true)
        beautyContext?.getCommonService()?.getMutableDataReadyFlow()?.tryEmit(true)
        initViews()
        observeViewModel()
        startCalculation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs two coroutines on the view lifecycle scope. Both wait until the fragment is resumed and
     * are cancelled with the view.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun startCalculation() {
        this.viewLifecycleScope().launchWhenResumed {
            val imageView = requireView().findViewById<ImageView>(R.id.iv_calculate_circle)
            // Posting defers the measurement until the circle has been laid out, when its width
            // and height are no longer zero. The screen-space centre is its top on screen plus
            // half its height. For example, a height of 300 with a top at 500 gives 650.
            imageView.post {
                val height = imageView.height
                val width = imageView.width
                val local = IntArray(2)
                imageView.getLocationOnScreen(local)
                val workHeight = height / 2 + local[1]
                shapeViewModel?.setFilterParams(height, width, workHeight.toFloat())
            }
            shapeViewModel?.applyIntelligentCalculateEffect()
        }
        // Progress is the only path out of the calculating layout. Any non-null value switches to
        // the ready layout and shows the percentage, and a value of exactly 100 then overrides
        // that with the result layout. Because the collector keeps running after a retry, new
        // progress values drive the layout again.
        this.viewLifecycleScope().launchWhenResumed {
            shapeViewModel?.progressState?.let {
                it.collect { progress ->
                    if (progress != null) {
                        applyReadyLayout()
                        requireView().findViewById<ImageView>(R.id.iv_calculate_circle).background =
                            ContextCompat.getDrawable(requireContext(), R.drawable.sla_intelligent_shape_circle_end)
                        requireView().findViewById<TextView>(R.id.tv_calculate_progress).text =
                            getString(R.string.sla_intelligent_shape_calculate_progress, progress.toString())
                        if (progress == 100) { // 处理完成
                            applyResultLayout()
                            requireView().findViewById<TextView>(R.id.tv_result_message).text =
                                getString(R.string.sla_shape_process_needs_training)
                            // The result message is shown only when the view model reports no
                            // updated parameters. Otherwise it is hidden.
                            if (shapeViewModel?.getUpdateParamsSize() == 0) {
                                requireView().findViewById<TextView>(R.id.tv_result_message).visibility = View.VISIBLE
                            } else {
                                requireView().findViewById<TextView>(R.id.tv_result_message).visibility = View.GONE
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Gives currentSex as text for the statistics reports, falling back to 2 when there is no view
     * model or currentSex is null.
     */
    private fun buildLevelText(): String {
        return (shapeViewModel?.currentSex ?: 2).toString()
    }

    /**
     * Called once per view from onViewCreated. It puts the views into the calculating layout and
     * binds every click and touch handler.
     */
    private fun initViews() {
        applyCalculatingLayout() // 计算的View
        requireView().findViewById<TextView>(R.id.tv_calculate_progress).text =
            getString(R.string.sla_intelligent_shape_calculating)
        requireView().findViewById<ImageView>(R.id.iv_switch_camera).setOnClickListener {
            switchCamera(it)
        }
        // Returning true consumes ACTION_DOWN, so the matching UP or CANCEL reaches this listener
        // and touching is reset to false. Only the press is reported to statistics; releases are
        // not.
        requireView().findViewById<ImageView>(R.id.iv_compare).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        componentViewModel?.getBeautyStatisticsReport()
                            ?.let { it.reportIntelligentShapeStart(buildLevelText(), "6", fromNewGuide) }
                        shapeViewModel?.setTouchingState(true)
                    }
                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        shapeViewModel?.setTouchingState(false)
                    }
                }
                return true
            }
        })
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            closeDialog(it)
        }
        // The flag lives in this call's closure, so it starts false each time the view is built.
        // The first tap therefore turns rendering off, and each later tap flips it back.
        var flag = false
        requireView().findViewById<ImageView>(R.id.iv_effect_switch)
            .setOnClickListener {
                if (flag) {
                    shapeViewModel?.setRenderActive(true)
                    flag = false
                } else {
                    shapeViewModel?.setRenderActive(false)
                    flag = true
                }
            }
        // Applies the resource adapter's colours over the layout defaults when an adapter exists.
        resourceAdapter?.let {
            requireView().findViewById<TextView>(R.id.tv_result_title).setTextColor(it.primaryColor)
            requireView().findViewById<Button>(R.id.btn_save).setTextColor(it.getDefaultColor())
            requireView().findViewById<Button>(R.id.btn_adjust).setTextColor(it.primaryColor)
        }

        requireView().findViewById<Button>(R.id.btn_save).setOnClickListener {
            saveResult(it)
        }
        requireView().findViewById<Button>(R.id.btn_adjust).setOnClickListener {
            showAdjustDialog(it)
        }
        requireView().findViewById<TextView>(R.id.tv_retry).setOnClickListener {
            retryCalculation(it)
        }
    }

    /**
     * Hides the result panel while the adjust dialog is open. The dialog gets a callback that
     * shows the panel again. It is shown with childFragmentManager, so it belongs to this fragment
     * and goes away with it.
     */
    private fun showAdjustDialog(view: View) {
        LogWrapper.info(TAG, "click IntelligentAdjustDialogFragment")
        componentViewModel?.getBeautyStatisticsReport()
            ?.let { it.reportIntelligentShapeStart(buildLevelText(), "5", fromNewGuide) }
        requireView().findViewById<ConstraintLayout>(R.id.cl_result_layout).setViewGone()
        IntelligentAdjustDialogFragment(
            beautyContext, componentViewModel, shapeViewModel?.faceEffect, shapeViewModel?.getIntelligentShapeRender()
        ) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_result_layout).setViewVisible()
        }.show(childFragmentManager, "IntelligentAdjustDialogFragment")
    }

    /**
     * Returns the views to the calculating layout and clears the view model's calculation state.
     * The progress and failure collectors are still running, so the next values they receive move
     * the layout on again.
     */
    private fun retryCalculation(view: View) {
        this.viewLifecycleScope().launchWhenResumed {
            requireView().findViewById<TextView>(R.id.tv_calculate_progress).text =
                getString(R.string.sla_intelligent_shape_calculating)
            applyCalculatingLayout()
            shapeViewModel?.clearCalculateState()
            componentViewModel?.getBeautyStatisticsReport()
                ?.let { it.reportIntelligentShapeStart(buildLevelText(), "2", fromNewGuide) }
        }
    }

    private fun switchCamera(view: View) {
        LogWrapper.info("IntelligentShape", "[IntelligentShapeCalculateFragment] [click] switchCamera")
        beautyContext?.getCommonService()?.cameraService?.cameraApi?.switchCamera()
    }

    /**
     * Dismissing allows state loss, so a close after the state is saved still dismisses and runs
     * onDismiss.
     */
    private fun closeDialog(view: View) {
        LogWrapper.info("IntelligentShape", "[IntelligentShapeCalculateFragment] [click] close")
        dismissAllowingStateLoss()
    }

    /**
     * Suspends on the confirm dialog inside a resumed-only coroutine.
     */
    private fun saveResult(view: View) {
        this.viewLifecycleScope().launchWhenResumed {
            componentViewModel?.getBeautyStatisticsReport()
                ?.reportIntelligentShapeStart(buildLevelText(), "3", fromNewGuide)
            // 弹出确定弹框
            val result = commonDialogService().showConfirmDialogInFragment(
                this@IntelligentShapeCalculateFragment,
                ConfirmDialogBuilder(getString(R.string.sla_intelligent_shape_save_result)).also {
                    resourceAdapter?.let { adapter -> it.confirmColor = adapter.primaryColor }
                    it.confirmText = getString(R.string.sla_intelligent_shape_button_sure)
                    it.cancelText = getString(R.string.sla_intelligent_shape_button_cancel_text)
                    it.cancelColor = ContextCompat.getColor(requireContext(), R.color.sla_intelligent_shape_save_cancel_btn)
                },
            )
            // Only an explicit true counts as confirmation; false and null are both reported as
            // not saved. On confirmation the effect is rendered, beauty mode is set and the dialog
            // is dismissed, which triggers onDismiss.
            if (result == true) {
                LogWrapper.info("IntelligentShape", "[IntelligentShapeCalculateFragment] [intelligent_save_btn] $result")
                shapeViewModel?.renderIntelligentShape()
                componentViewModel?.getBeautyStatisticsReport()?.reportIntelligentShapeSave("1", fromNewGuide)
                beautyContext?.getCommonService()?.setBeautyMode(ModifyType.Beauty)
                dismissAllowingStateLoss()
            } else {
                componentViewModel?.getBeautyStatisticsReport()?.reportIntelligentShapeSave("0", fromNewGuide)
            }
        }
    }

    /**
     * Starts the tips and failure collectors, then marks intelligent shaping active. onDismiss
     * clears that mark again.
     */
    private fun observeViewModel() {
        shapeViewModel?.tipsFlow?.let {
            this.viewLifecycleScope().launchWhenResumed {
                it.collect { message ->
                    LogWrapper.info("IntelligentShape", "[IntelligentShapeCalculateFragment] [correctionRemindMsg] = $message")
                    // Joins the tips with newlines and leaves no trailing newline, so ["a", "b"]
                    // becomes "a\nb". A null list leaves the builder empty and clears the text.
                    val msg = StringBuilder()
                    message?.forEachIndexed { index: Int, tip: String ->
                        if (index == message.size - 1) {
                            msg.append("$tip")
                        } else {
                            msg.append("$tip\n")
                        }
                    }
                    requireView().findViewById<TextView>(R.id.tv_correction_remind).text = msg
                    requireView().findViewById<TextView>(R.id.tv_correction_remind).setTextColor(Color.WHITE)
                }
            }
        }
        shapeViewModel?.failedState?.let {
            this.viewLifecycleScope().launchWhenResumed {
                // Only true switches to the error layout. A later false changes nothing here;
                // leaving the error state depends on retry or on new progress.
                it.collect { isFailed ->
                    if (isFailed == true) {
                        applyErrorLayout()
                        requireView().findViewById<TextView>(R.id.tv_result_message).text =
                            getString(R.string.sla_intelligent_shape_pre_failed)
                    }
                }
            }
        }
        shapeViewModel?.setIntelligentShapeStatus(true)
    }

    /**
     * 设置dialog背景颜色
     */
    private fun setDialogBackgroundColor(color: Int) {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(color))
        LogWrapper.info("IntelligentShape", "[IntelligentShapeCalculateFragment] [setDialogColorDrawable]")
    }

    /**
     * Progress state: the circle and percentage are shown and the result and error controls are
     * hidden, with a tinted window background. tv_result_message is left as it was.
     */
    private fun applyReadyLayout() {
        requireView().findViewById<ImageView>(R.id.iv_switch_camera).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_compare).setViewGone()
        requireView().findViewById<ImageView>(R.id.iv_calculate_circle).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_calculate_progress).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_calculate_hint).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_correction_remind).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_effect_switch).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_result_title).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btn_save).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btn_adjust).setViewGone()
        requireView().findViewById<TextView>(R.id.tv_retry).visibility = View.GONE
        setDialogBackgroundColor(Color.parseColor("#66000000"))
    }

    /**
     * Starting state, used by initViews and retry. It resets the circle to its start drawable and
     * hides the result message, so no earlier error or result text stays on screen.
     */
    private fun applyCalculatingLayout() {
        LogWrapper.info("IntelligentShape", "[IntelligentShapeCalculateFragment] [showCalculatingView]")
        requireView().findViewById<ImageView>(R.id.iv_switch_camera).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_compare).setViewGone()
        requireView().findViewById<ImageView>(R.id.iv_calculate_circle).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_calculate_circle)
            .setBackgroundResource(R.drawable.sla_intelligent_shape_circle_start)
        requireView().findViewById<TextView>(R.id.tv_calculate_progress).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_calculate_hint).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_correction_remind).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_effect_switch).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_result_title).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btn_save).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btn_adjust).setViewGone()
        requireView().findViewById<TextView>(R.id.tv_result_message).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_retry).visibility = View.GONE
        setDialogBackgroundColor(Color.parseColor("#66000000"))
    }

    /**
     * Error state: shows the result message and compare control and ends with retry visible. The
     * window background is cleared so the preview is not tinted.
     */
    private fun applyErrorLayout() {
        requireView().findViewById<ImageView>(R.id.iv_switch_camera).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_compare).setViewVisible()
        requireView().findViewById<ImageView>(R.id.iv_calculate_circle).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_calculate_progress).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_calculate_hint).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_correction_remind).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_effect_switch).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_result_title).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btn_save).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btn_adjust).setViewGone()
        requireView().findViewById<TextView>(R.id.tv_result_message).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_retry).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_retry).visibility = View.VISIBLE
        setDialogBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Final state: shows save, adjust, retry, the effect switch and compare. It leaves
     * tv_result_message alone, because the progress collector sets that message's visibility right
     * after this call.
     */
    private fun applyResultLayout() {
        LogWrapper.info("IntelligentShape", "[IntelligentShapeCalculateFragment] [showResultView]")
        requireView().findViewById<ImageView>(R.id.iv_switch_camera).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_compare).setViewVisible()
        requireView().findViewById<ImageView>(R.id.iv_calculate_circle).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_calculate_progress).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_calculate_hint).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_correction_remind).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_effect_switch).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_result_title).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btn_save).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btn_adjust).setViewVisible()
        requireView().findViewById<TextView>(R.id.tv_retry).visibility = View.VISIBLE
        setDialogBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Clearing the translucent status flag and drawing the system bar backgrounds lets
     * statusBarColor take effect. The stable full-screen layout flags extend the content under the
     * status bar and keep existing decor flags.
     */
    private fun setStatusBarStyle(window: Window, color: Int) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val systemUiVisibility = window.decorView.systemUiVisibility
        window.decorView.systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = color
    }


}
