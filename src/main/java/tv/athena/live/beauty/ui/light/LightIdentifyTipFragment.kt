/*
 * Shows a light-identification tip bar whose content follows the entranceTipsStatus flow of a
 * LightIdentifyViewModel. The view model is built only when both constructor arguments are
 * present; otherwise viewModel is null and no status is collected. On each emitted status, any
 * pending countdown is cancelled, the adapter's styling is applied, and the bar is shown only for
 * FirstActive or UpdateTip, with underlined text. A 2000 ms countdown then runs onFinish, which
 * dismisses the tips through the view model. Clicking the bar reports statistics, dismisses the
 * tips and opens the tutorial URL through the web load provider.
 */
package tv.athena.live.beauty.ui.light

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.light.LightComponent
import tv.athena.live.beauty.component.light.LightComponentViewModel
import tv.athena.live.beauty.component.light.R
import tv.athena.live.beauty.core.api.IWebLoadProvider
import tv.athena.live.beauty.core.api.ResourceAdapter
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.component.common.resourceAdapter

class LightIdentifyTipFragment(
    private val component: LightComponent? = null,
    private val componentViewModel: LightComponentViewModel? = null
): Fragment() {

    init {
        LogWrapper.info(TAG, "create instance")
    }

    // Without a component there is no view model; the lazy then always yields null
    private val viewModel: LightIdentifyViewModel? by if (component != null && componentViewModel != null) {
        // The store is this fragment's own viewModelStore, so the view model is scoped to the
        // fragment. The factory builds it from the component's viewModel, cast to
        // LightComponentViewModel, and its componentContext, not from the componentViewModel
        // argument.
        createViewModelLazy(
            LightIdentifyViewModel::class,
            storeProducer = { viewModelStore },
            factoryProducer = {
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        return LightIdentifyViewModel(
                            component!!.viewModel as LightComponentViewModel, component!!.componentContext
                        ) as T
                    }
                }
            }
        )
    } else {
        // Runs once, when the delegate is chosen at construction, not on each access.
        LogWrapper.warn("CommonExt", "[createNullableViewModel] fragment:${javaClass.canonicalName} null viewModel")
        object : Lazy<LightIdentifyViewModel?> {
            override val value: LightIdentifyViewModel?
                get() = null

            // Reports itself as initialized because there is nothing to compute; the value is
            // fixed at null.
            override fun isInitialized(): Boolean = true
        }
    }
    /**
     * Shared by the countdown default and the click handler; does nothing when there is no view
     * model.
     */
    private val onFinish: () -> Unit = {
        viewModel?.dismissEntranceTips()
    }

    /**
     * Holds the latest auto-dismiss job so the next status can cancel it.
     */
    private var countDownJob : Job? = null
    /**
     * Both of these are looked up once, at construction. They are null when any link in the chain
     * is null, and then styling or the web jump is skipped.
     */
    private val resourceAdapter: ResourceAdapter? =
        componentViewModel?.component?.componentContext?.commonService?.resourceAdapter
    private val webLoadProvider: IWebLoadProvider? =
        componentViewModel?.component?.componentContext?.liveBeautyConfig?.webLoadProvider


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bui_light_identify_tip_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * This only overwrites countDownJob, so callers cancel the previous job first.
     */
    private fun handleCountDown(countDown: Long, action: () -> Unit = onFinish) {
        countDownJob = viewLifecycleScope().launch {
            delay(countDown)
            action()
        }
    }

    /**
     * Underlines from start to the end of the text. For example, a 12-character text with start 5
     * gets characters 5 to 11 underlined, while a 3-character text is returned unchanged because 3
     * < 5.
     */
    private fun underlineText(text: String, start: Int): CharSequence {
        if (text.length < start) return text
        return SpannableString(text).apply {
            setSpan(UnderlineSpan(), start, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * The report flag is true only when the current type is SeverelyAbnormal. The URL is opened
     * only if both the URL and the provider are non-null.
     */
    private fun handleTipClick(clickedView: View) {
        componentViewModel?.statistics?.reportLightEntryClick(
            viewModel?.lightIdentifyType?.value == LightIdentifyType.SeverelyAbnormal
        )
        onFinish()
        viewModel?.tutorialUrl?.let { url->
            webLoadProvider?.jumpWebPage(url)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogWrapper.info(TAG, "onViewCreated: entranceTipsStatus.collectWhenStarted")
        // The flow is collected inside launchWhenStarted. Without a view model nothing is
        // collected, and the bar keeps its layout's default visibility.
        viewModel?.entranceTipsStatus?.let { flow ->
            viewLifecycleScope().launchWhenStarted {
                flow.collect {
                    LogWrapper.debug(TAG, "entranceTipsStatus: $it")

                    // Cancelling first keeps a countdown from an earlier status from dismissing
                    // the tip that is about to be shown.
                    countDownJob?.cancel()
                    resourceAdapter?.let { resAdapter ->
                        if (resAdapter.lightTipIconRes() > 0){
                            requireView().findViewById<ImageView>(R.id.light_tip_icon).setBackgroundResource(resAdapter.lightTipIconRes())
                        } else {
                            requireView().findViewById<ImageView>(R.id.light_tip_icon).setBackgroundResource(R.drawable.bui_light_tip_icon_default)
                        }
                        if (resAdapter.lightTipBgRes() > 0){
                            requireView().findViewById<LinearLayout>(R.id.light_tip_bg).setBackgroundResource(resAdapter.lightTipBgRes())
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.light_tip_bg).setBackgroundResource(R.drawable.bui_light_tip_bg_default)
                        }
                        requireView().findViewById<TextView>(R.id.light_tip_text).setTextColor(resAdapter.lightTipTextColor())
                    }

                    requireView().findViewById<ConstraintLayout>(R.id.light_tip_container)?.apply {
                        // Any other status hides the whole bar.
                        isVisible = (it is LightIdentifyTipsStatus.FirstActive || it is LightIdentifyTipsStatus.UpdateTip)
                    }
                    when(it) {
                        is LightIdentifyTipsStatus.FirstActive -> {
                            LogWrapper.info("LightIdentifyTipFragment", "entranceTipsStatus: FirstActive->光线不佳，查看教程")
                            requireView().findViewById<TextView>(R.id.light_tip_text).apply {
                                text = underlineText(getString(R.string.bui_focus_light_first_active_tip), 5)
                            }
                            // Dismisses the tip after 2000 ms via onFinish, unless another status
                            // arrives first and cancels the job.
                            handleCountDown(2000)
                        }
                        is LightIdentifyTipsStatus.UpdateTip -> {
                            LogWrapper.info("LightIdentifyTipFragment", "entranceTipsStatus: UpdateTip->教程已收起，点击查看")
                            requireView().findViewById<TextView>(R.id.light_tip_text).apply {
                                text = underlineText(getString(R.string.bui_focus_light_update_tip), 6)
                            }
                            handleCountDown(2000)
                        }
                        else-> {}
                    }
                }
            }
        }

        // The listener is set even without a view model; every step of handleTipClick that needs
        // the view model is then skipped.
        requireView().findViewById<ConstraintLayout>(R.id.light_tip_container).setOnClickListener { handleTipClick(it) }
    }
    companion object {
        private const val TAG = "LightIdentifyTipFragment"
    }
}
