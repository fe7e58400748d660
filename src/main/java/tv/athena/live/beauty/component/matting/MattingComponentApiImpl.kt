/*
 * Implements both the public and inner matting APIs as a thin layer that logs each call and
 * forwards it to the shared MattingComponentViewModel. The only logic of its own is the background
 * check, which reads the current value of the view model's effect repository flow instead of
 * asking the view model.
 */
package tv.athena.live.beauty.component.matting

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import tv.athena.live.beauty.component.base.Event
import tv.athena.live.beauty.component.matting.api.IMattingComponentApi
import tv.athena.live.beauty.component.matting.api.inner.IInnerMattingComponentApi
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.beauty.utils.LogWrapper

class MattingComponentApiImpl(
    val viewModel: MattingComponentViewModel
) : IMattingComponentApi, IInnerMattingComponentApi  {
    override fun handleEvent(event: Event) = viewModel.handleEvent(event)

    override fun handleCurMattingWithCoverEffect(holdOn: Boolean) {
        LogWrapper.info(TAG, "[handleCurMattingWithCoverEffect] holdOn:$holdOn")
        viewModel.handleCurMattingWithCoverEffect(holdOn)
    }

    /**
     * Forwards to holdOnAllRenders, so the hold applies to every render the view model manages.
     */
    override fun holdOnRender(holdOn: Boolean) {
        LogWrapper.info(TAG, "[holdOnRender] holdOn:$holdOn")
        viewModel.holdOnAllRenders(holdOn)
    }

    /**
     * True only when the repo flow holds a value whose curMattingBgRes has a non-null value; a
     * null repo or a null curMattingBgRes both give false.
     */
    override val isCurMattingBgResWorking: Boolean get() {
        val mattingBgRes = viewModel.mattingEffectRepoFlow.value?.curMattingBgRes
        LogWrapper.info(TAG, "[isCurMattingBgResWorking] mattingBgRes:${mattingBgRes?.value}")


        return mattingBgRes?.value != null
    }

    override fun reset() {
        viewModel.reset()
    }

    override fun setTakeColorLayout(layout: ViewGroup, fragmentManager: FragmentManager) {
        LogWrapper.info(TAG, "setTakeColorLayout layout:$layout fragmentManager:$fragmentManager")
        viewModel.setTakeColorLayout(layout, fragmentManager)
    }

    /**
     * Returns true regardless of what the view model does with the request.
     */
    override fun showPanel(params: PanelShowParams): Boolean {
        LogWrapper.info(TAG, "showPanel")
        viewModel.showPanel(params)
        return true
    }

    companion object {
        private const val TAG = "MattingComponentApiImpl"
    }
}
