/*
 * Decides from the current matting effect and the green matting repository whether the dialog
 * should close. A 3D effect stops early with a toast, and an existing green background stops
 * silently. Otherwise the repository's check result selects which dialogs to dismiss.
 */
package tv.athena.live.beauty.ui.matting.view

import tv.athena.live.beauty.component.matting.R
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getSafeContextWrapper

internal suspend inline fun MattingEffectViewPageDialogFragment.checkRoomNotHasGreenBg() {
    if (viewModelOf()?.curMattingEffect?.value?.type == MattingResType.THREED_EFFECT) {
        commonSingleService().showToast(getSafeContextWrapper().getString(R.string.b0))
        return
    }
    // A missing component view model, flow or repository makes this comparison false, so the check
    // below still runs and yields null.
    if (componentViewModelOf()?.greenMattingRepoFlow?.value?.hasGreenBgEffect() == true) {
        return
    }
    val resultCode =
            componentViewModelOf()?.greenMattingRepoFlow?.value?.checkLiveRoomNotHasGreenBg(
                    dialogHostOf().fragmentManager)
    LogWrapper.info("MattingEffectViewPageDialogFragment", "checkLiveRoomNotHasGreenBg optResultCode:$resultCode")
    // Code 0 closes both the green matting dialog and this fragment, and 2 closes only this
    // fragment; any other code, including null, leaves both open.
    when (resultCode) {
        0 -> {
            componentViewModelOf()?.greenMattingDialogManager?.dismissDialog()
            dismiss()
        }
        2 -> {
            dismiss()
        }
    }
}
