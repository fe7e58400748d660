/*
 * Shows a light-identify entry icon whose visibility and image follow flows from a fragment-scoped
 * view model. It reports an entry exposure to statistics once the active state has held for two
 * seconds. Tapping the icon reports a click, dismisses the entrance tips and opens the tutorial
 * page through the web load provider. While the camera preview is active, a positive server light
 * topic value triggers a check-update popup at most once, guarded by an in-memory flag and a
 * shared-preferences key.
 */
package tv.athena.live.beauty.ui.light

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.beauty.api.inner.IInnerBeautyComponentApi
import tv.athena.live.beauty.component.light.LightComponent
import tv.athena.live.beauty.component.light.LightComponentViewModel
import tv.athena.live.beauty.component.light.R
import tv.athena.live.beauty.core.api.IWebLoadProvider
import tv.athena.live.beauty.ui.newui.utils.isViewVisible
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.setViewVisible
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences
import tv.athena.live.beauty.component.common.cameraService

class LightIdentifyFragment(
    private val lightComponent: LightComponent? = null,
    private val componentViewModel: LightComponentViewModel? = null
) : Fragment() {
    companion object {
        private const val TAG = "LightIdentifyFragment"
    }

    init {
        LogWrapper.info(TAG, "create instance")
    }

    /**
     * Only when both constructor arguments are present is a real view model built, through a
     * factory that passes lightComponent's own viewModel, not the componentViewModel argument.
     * Otherwise the Lazy always yields null and reports itself initialized, so every use below
     * goes through ?. and the flow collectors and popup check never start.
     */
    private val identifyViewModel: LightIdentifyViewModel? by if (lightComponent != null && componentViewModel != null) {
        createViewModelLazy(
            LightIdentifyViewModel::class,
            { this.viewModelStore }
        ) {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return LightIdentifyViewModel(
                        lightComponent.viewModel as LightComponentViewModel, lightComponent.componentContext
                    ) as T
                }
            }
        }
    } else {
        LogWrapper.info(
            "CommonExt",
            "[createNullableViewModel] fragment:" + javaClass.canonicalName + " null viewModel"
        )
        object : Lazy<LightIdentifyViewModel?> {
            override val value: LightIdentifyViewModel?
                get() = null

            override fun isInitialized(): Boolean = true
        }
    }

    /**
     * Resolved once at construction; if any link in the chain is null, a tap never navigates.
     */
    private val webLoadProvider: IWebLoadProvider? =
        componentViewModel?.component?.componentContext?.liveBeautyConfig?.webLoadProvider

    /**
     * Starts as null, so the first visible state, whether true or false, always passes the change
     * check in reportEntryExposure.
     */
    private var lastActiveState: Boolean? = null
    private var exposureJob: Job? = null

    private fun showCheckUpdatePopup() {
        // Show the popup only once
        if (popupShown || getDefaultSharedPreferences().getBoolean("ShowLightCheckUpdatePopup", false)) {
            return
        }

        // commit() writes synchronously, so the key is stored before the popup is shown; the key
        // keeps later instances from showing it again.
        getDefaultSharedPreferences().edit().putBoolean("ShowLightCheckUpdatePopup", true).commit()
        popupShown = true
        LightCheckUpdatePopupFragment(
            componentViewModel
        ).show(childFragmentManager, "LightCheckUpdatePopupFragment")
    }

    private fun getServerLightTopicFlow(): StateFlow<Float>? {
        return lightComponent?.manager?.getInnerComponentApi(IInnerBeautyComponentApi::class.java)?.getServerLightTopicValue()
    }

    private fun reportEntryExposure(isActive: Boolean) {
        // Returns silently before the view exists or after it is destroyed.
        val ivLightIdentify = view?.findViewById<ImageView>(R.id.iv_light_identify) ?: return

        // Reports only on a change while the icon is visible; for example the states false, false,
        // true lead to one pending report for false and then one for true.
        if (!ivLightIdentify.isViewVisible() || lastActiveState == isActive) {
            return
        }

        lastActiveState = isActive
        // Cancelling the pending job means only a state held for 2000 ms is reported; true
        // followed by false within one second reports only false. The job ends with the view
        // lifecycle scope.
        exposureJob?.cancel()
        exposureJob = viewLifecycleScope.launch {
            delay(2000)
            componentViewModel?.statistics?.reportLightEntryExposure(isActive)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_light_identify, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ivLightIdentify = requireView().findViewById<ImageView>(R.id.iv_light_identify)

        LogWrapper.info(TAG, "onViewCreated: isShowLightIdentify.collectWhenStarted")
        // launchWhenStarted suspends collection while the view is below STARTED, so icon updates
        // pause in the background.
        identifyViewModel?.showLightIdentify?.let {
            viewLifecycleScope.launchWhenStarted {
                it.collect { show ->
                    LogWrapper.info(TAG, "isShowLightIdentify.collectWhenStarted: $show")
                    // A null value leaves the current visibility unchanged.
                    show ?: return@collect
                    if (show) {
                        ivLightIdentify.setViewVisible()
                    } else {
                        ivLightIdentify.setViewGone()
                    }
                }

            }
        }


        identifyViewModel?.lightIdentifyType?.let {
            viewLifecycleScope.launchWhenStarted {
                it.collect { type ->
                    type ?: return@collect

                    // Reported before the image is changed; reportEntryExposure decides on its own
                    // whether the change is worth reporting.
                    reportEntryExposure(type == LightIdentifyType.SeverelyAbnormal)
                    ivLightIdentify.setImageResource(
                        if (type is LightIdentifyType.SeverelyAbnormal) {
                            R.drawable.api_dt_icon_live_beauty_identify_active
                        } else {
                            R.drawable.api_dt_icon_live_beauty_identify_normal
                        }
                    )
                }
            }
        }

        ivLightIdentify.setOnClickListener {
            // Uses the current flow value at tap time, so a null or unknown type reports false.
            componentViewModel?.statistics?.reportLightEntryClick(identifyViewModel?.lightIdentifyType?.value == LightIdentifyType.SeverelyAbnormal)
            identifyViewModel?.dismissEntranceTips()
            val tutorialUrl = identifyViewModel?.tutorialUrl
            // With no tutorial URL the tap still reports and dismisses tips, but opens nothing.
            if (tutorialUrl != null) {
                webLoadProvider?.jumpWebPage(tutorialUrl)
            }
        }

        // This runs in the view lifecycle scope, so it ends when this view is destroyed. The inner StateFlow
        // collect never completes, so after the first preview emission of true, later preview
        // changes are not observed here.
        if (identifyViewModel != null) viewLifecycleScope.launch {
            LogWrapper.info(TAG, "checkShowLightCheckUpdatePopup")

            lightComponent?.componentContext?.commonService?.cameraService?.previewState?.let { state ->
                state.collect { isPreview ->
                    if (!isPreview) {
                        return@collect
                    }
                    // Each emission above zero calls showCheckUpdatePopup, which returns early
                    // after the first success; for example the values 0 and then 0.5 show the
                    // popup on 0.5 only.
                    getServerLightTopicFlow()?.collect { lightValue ->
                        if (lightValue > 0) {
                            showCheckUpdatePopup()
                        }
                    }
                }
            }
        }
    }
}
