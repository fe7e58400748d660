/*
 * Shows or hides a face-tip panel in the effect preview, driven by a boolean flow from
 * EffectPreviewViewModel. The view model is built only when both constructor arguments are
 * non-null; otherwise it stays null and the fragment just inflates its layout. Once the view
 * exists, one coroutine asks the view model to start its face-tip collection and another collects
 * emojiNoFaceTipsStatus, toggling the panel's visibility on each value.
 */
package tv.athena.live.beauty.ui.newui.effect.preview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.log.LogHelper
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.effect.EffectComponentViewModel
import tv.athena.live.beauty.component.effect.R
import tv.athena.live.beauty.ui.business.effect.viewmodel.preview.EffectPreviewViewModel
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.setViewVisible
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 脸部检测提示界面
 */
class EffectPreviewFragment(
    private val componentContext: BeautyComponentContext? = null,
    private val componentViewModel: EffectComponentViewModel? = null
) : Fragment() {

    private companion object {
        const val TAG = "EffectPreviewFragment"
    }

    init {
        LogWrapper.info(TAG, "new instance@${hashCode()}")
    }

    // Without both the context and the component view model no view model is created
    private val viewModelLazy: Lazy<EffectPreviewViewModel?> = if (componentContext != null && componentViewModel != null) {
        // The view model is scoped to this fragment's own store, and the factory ignores
        // modelClass, always returning an EffectPreviewViewModel, so the cast holds only when that
        // class is requested.
        createViewModelLazy(EffectPreviewViewModel::class, { viewModelStore }, factoryProducer = {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return EffectPreviewViewModel(componentContext, componentViewModel) as T
                }
            }
        })
    } else {
        LogWrapper.warn("CommonExt", "[createNullableViewModel] fragment:${javaClass.canonicalName} null viewModel")
        // lazyOf(null) makes mViewModel resolve to null without creating anything, which is why
        // every later use goes through a safe call.
        lazyOf(null)
    }

    private val mViewModel: EffectPreviewViewModel? by viewModelLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogWrapper.info(TAG, "onCreate: ${hashCode()}")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment attaches the returned view to the container
        // itself.
        return inflater.inflate(R.layout.layout_D, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogWrapper.info(TAG, "onDestroy: ${hashCode()}")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogWrapper.info(TAG, "onViewCreated mViewModel = $mViewModel")
        // Both coroutines run in the view's lifecycle scope rather than the fragment's, so they
        // follow the view created just before this.
        viewLifecycleScope().launchWhenCreated {
            mViewModel?.initCollectNeedShowFaceTip()
        }
        // The flow is read once here; with a null view model nothing is collected and the panel
        // keeps the visibility set in the layout.
        mViewModel?.emojiNoFaceTipsStatus?.let { flow ->
            viewLifecycleScope().launchWhenStarted {
                flow.collect { needShowFaceTip ->
                    LogHelper.logBooleanValue("[collect] needShowFaceTip=", TAG, needShowFaceTip)
                    if (needShowFaceTip) {
                        // The view is looked up again on each emission, and a null view or missing
                        // panel makes that emission a no-op.
                        this@EffectPreviewFragment.view?.findViewById<LinearLayout>(R.id.id_v1)?.run {
                            this.setViewVisible()
                        }
                    } else {
                        this@EffectPreviewFragment.view?.findViewById<LinearLayout>(R.id.id_v1)?.run {
                            this.setViewGone()
                        }
                    }
                }
            }
        }
    }
}
