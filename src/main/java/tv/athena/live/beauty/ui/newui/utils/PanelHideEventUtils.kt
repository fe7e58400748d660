/*
 * Dismisses a dialog whenever the common service's shared boolean flow emits true, collecting it
 * with launchWhenStarted in the dialog's viewLifecycleScope.
 */
package tv.athena.live.beauty.ui.newui.utils

import androidx.fragment.app.DialogFragment
import tv.athena.live.beauty.component.common.ICommonService
import tv.athena.live.beauty.utils.LogWrapper

object PanelHideEventUtils {

    private const val logTag = "PanelHideEventUtils"
    fun setHideEventListener(commonService: ICommonService?, dialogFragment: DialogFragment) {
        commonService?.getSharedBooleanFlow()?.let { sharedBooleanFlow ->
            dialogFragment.viewLifecycleScope.launchWhenStarted {
                sharedBooleanFlow.collect { hide ->
                    LogWrapper.info(logTag, "[setHideEventListener] dialogFragment:$dialogFragment, hide:$hide")
                    // Only true dismisses; false or null emissions are logged and ignored.
                    if (hide == true) {
                        dialogFragment.dismiss()
                    }
                }
            }
        }
    }
}
