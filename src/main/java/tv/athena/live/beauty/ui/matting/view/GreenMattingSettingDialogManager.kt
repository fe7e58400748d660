/*
 * Keeps the parameters needed to open the green-matting settings dialog and to place the
 * color-picking fragment inside a host container. Callers first pass the panel params, component
 * context and view model to setDialogParams, and the container and FragmentManager to
 * setTakeColorViewParams. showSettingDialog and showTakeColorView read these later. After
 * releaseTakeColorView drops the container and manager, showTakeColorView only logs a warning,
 * while hideTakeColorView throws on its !!.
 */
package tv.athena.live.beauty.ui.matting.view

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.beauty.ui.matting.viewmodel.GreenMattingSettingViewModel
import tv.athena.live.beauty.ui.newui.effect.NoTitleDialogFragment
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.component.common.mutableFlagFlow

class GreenMattingSettingDialogManager {

    companion object{
        const val TAG = "GreenMattingSettingDialogManager"
        /**
         * A fixed tag lets showTakeColorView remove any earlier picker before adding a new one,
         * and lets hideTakeColorView find it.
         */
        const val takeColorFragmentTag = "tag_take_color_fragment"
    }

    /**
     * Replaced on every showSettingDialog call, so dismissSettingDialog reaches only the most
     * recent dialog.
     */
    private var settingDialog: GreenMattingSettingDialogFragment? = null
    private var panelParams: PanelShowParams? = null//panel的参数
    private var componentContext: BeautyComponentContext? = null
    private var takeColorContainer: ViewGroup? = null //父容器
    private var takeColorFragmentManager: FragmentManager? = null
    private var componentViewModel: MattingComponentViewModel? = null

    fun setDialogParams(params: PanelShowParams?, beautyComponentContext: BeautyComponentContext?, componentViewModel: MattingComponentViewModel) {
        LogWrapper.info(TAG, "setDialogParams: params=${params}")
        panelParams = params
        this.componentContext = beautyComponentContext
        this.componentViewModel = componentViewModel
    }

    fun setTakeColorViewParams(layout: ViewGroup, fragmentManager: FragmentManager) {
        LogWrapper.info(TAG, "setTakeColorViewParams: layout=${layout}, fragmentManager=${fragmentManager}")
        takeColorFragmentManager = fragmentManager
        takeColorContainer = layout
    }

    fun dismissSettingDialog(){
        LogWrapper.info(TAG, "dismissSettingDialog: mDialog=${settingDialog}")
        settingDialog?.safeDismiss()
    }

    /**
     * Creates a new fragment on each call; if panelParams or its fragmentManager is null, the
     * fragment is built and stored but never shown.
     */
    fun showSettingDialog(isOpenTakeColor:Boolean = false) {
        LogWrapper.info(TAG, "showSettingDialog: isOpenTakeColor=${isOpenTakeColor}")
        settingDialog = GreenMattingSettingDialogFragment(panelParams, componentContext, componentViewModel, isOpenTakeColor)
        val fm = panelParams?.fragmentManager
        if(fm != null) {
            settingDialog?.safeShow(fm, "GreenMattingSettingDialogFragment")
        }
    }

    //显示取色吸管的界面
    fun showTakeColorView(viewModel: GreenMattingSettingViewModel?) {
        LogWrapper.info(TAG, "showTakeColorView: mViewModel=${viewModel}, mTakeColorFragmentManager=${takeColorFragmentManager}, mTakeColorContainer=${takeColorContainer}")
        // The flag is emitted before the checks below, so it is sent even when the picker cannot
        // be shown.
        componentContext?.commonService?.mutableFlagFlow?.also { it.tryEmit(true) }
        // All four values must be non-null; if any is missing, nothing is added and only a warning
        // is logged.
        if (takeColorFragmentManager != null && takeColorContainer != null && componentViewModel != null && viewModel != null) {
            takeColorFragmentManager?.also { fragmentManager ->
                fragmentManager.findFragmentByTag(takeColorFragmentTag)?.let { fragment ->
                    fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                }
                // viewModel is part of the check above, so it is not null here.
                fragmentManager.beginTransaction()
                    .add(takeColorContainer!!.id, GreenMattingTakeColorFragment(viewModel!!,componentViewModel!!), takeColorFragmentTag)
                    .commitAllowingStateLoss()
            }
        } else {
            LogWrapper.w(TAG, "showTakeColorView: return 。有参数为null")
        }
    }

    // 移除取色吸管的Fragment
    fun hideTakeColorView() {
        LogWrapper.info(TAG, "hideTakeColorView: ")
        // Requires setTakeColorViewParams to have been called and not released, or the !! throws a
        // NullPointerException; if no picker fragment exists, nothing happens.
        takeColorFragmentManager!!.findFragmentByTag(takeColorFragmentTag)?.let { fragment ->
            takeColorFragmentManager!!.let {
                it.beginTransaction().remove(fragment).commitAllowingStateLoss()
            }
        }
    }

    /**
     * Only clears the references; a picker fragment already added stays in the container unless
     * hideTakeColorView runs first.
     */
    fun releaseTakeColorView() {
        LogWrapper.info(TAG, "release mTakeColorContainer:${takeColorContainer}")
        takeColorContainer = null
        takeColorFragmentManager = null
    }

}
