/*
 * Implements both the public and the inner sticker APIs by forwarding each call to the
 * StickerComponentViewModel passed in. The edit-layout, panel and render-hold calls reach optional
 * parts of the view model and only log a line when a part is missing. The two dev-config methods
 * build readable text. One uses the current effect data source and group count; the other uses
 * sticker history stored as JSON in the default shared preferences.
 */
package tv.athena.live.beauty.component.sticker

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.component.sticker.api.IStickerComponentApi
import tv.athena.live.beauty.component.sticker.api.inner.IInnerStickerComponentApi
import tv.athena.live.beauty.core.effect.EffectDataType
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.beauty.ui.business.effect.repo.history.StickerHistoryRepository
import tv.athena.live.beauty.ui.newui.effect.sticker.StickerEffectViewPageDialogFragment
import tv.athena.live.beauty.utils.KT
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences
import tv.athena.live.beauty.utils.safeContextWrapper
import tv.athena.live.beauty.component.common.isInitialized
import tv.athena.live.beauty.component.common.loginService
import tv.athena.live.beauty.component.common.statisticsReport

class StickerComponentApiImpl(
        private val viewModel: StickerComponentViewModel
) : IStickerComponentApi, IInnerStickerComponentApi {

    companion object {
        const val TAG = "StickerComponentApiImpl"
    }

    /**
     * Without an editLayout on the view model, the layout is not attached and the call is only
     * logged.
     */
    override fun setEffectEditLayout(layout: ViewGroup, fragmentManager: FragmentManager) {
        viewModel.editLayout?.setEditLayout(layout, fragmentManager)
                ?: LogWrapper.info(TAG, "setEffectEditLayout: ignore, impl is null")
    }

    override fun clearEffectEditLayout() {
        viewModel.editLayout?.detachEditLayout()
                ?: LogWrapper.info(TAG, "clearEffectEditLayout: ignore, impl is null")
    }

    override fun showPanel(params: PanelShowParams) {
        // Needs both the component context and the view model. The click is reported with the
        // sticker string resource before the dialog is created and shown.
        KT.safeLet(viewModel.component?.componentContext, viewModel) { context, component ->
            context.commonService.statisticsReport.reportFirstBeautyModuleClick(safeContextWrapper.getString(com.yy.dorlania.R.string.sticker))
            StickerEffectViewPageDialogFragment(context, component, params)
                    .show(params.fragmentManager, "StickerEffectViewPageDialogFragment")
        } ?: LogWrapper.info(TAG, "showPanel: ignore, impl is null")
    }

    /**
     * Returns the view model's landscape flow object itself, so callers share its state and can
     * also write to it.
     */
    override fun isEditSticker(): MutableStateFlow<Boolean> {
        return viewModel.getScreenLandscapeFlow()
    }

    override fun holdOnRender(holdOn: Boolean) {
        // Reads the repository snapshot at call time. If it is still null, the hold request is
        // dropped, not queued.
        val renderRepository = viewModel.renderRepositoryState.value
        renderRepository?.updateEffectHoldOn(holdOn)
                ?: LogWrapper.info(TAG, "holdOnRender: ignore, impl is null")
    }

    override fun getCurStickerDevConfig(): String {
        // A missing source or group flow appends "null" through StringBuilder. For example, no
        // render repository gives the source label, the source, then the count label followed by
        // null.
        return StringBuilder("贴纸组来自：").append(
                viewModel.component?.componentContext?.coreEffectDataApi?.getEffectDataSource(EffectDataType.StickEffect))
                .append(", 数量：")
                .append(viewModel.renderRepositoryState.value?.effectGroupsFlow?.value?.size)
                .toString()
    }

    override fun getLastStickerDevConfig(): String {
        return buildLastStickerInfo()
    }

    /**
     * A null anywhere along component, context, commonService, loginService and uid returns the
     * not-logged-in text early.
     */
    private fun buildLastStickerInfo(): String {
        val uid = ((viewModel.component ?: return "未登录").componentContext
                ?.commonService ?: return "未登录").loginService?.uid ?: return "未登录"
        // Picks the offline history key when commonService reports initialized, otherwise the
        // living key; both come from the same uid.
        val key = if (viewModel.component?.componentContext?.commonService?.isInitialized == true) {
            StickerHistoryRepository.buildOfflineLivingHistoryKey(uid)
        } else {
            StickerHistoryRepository.buildLivingHistoryKey(uid)
        }

        // A missing key yields an empty string, for which Gson returns null, so the result is just
        // "null".
        val jsonResult = getDefaultSharedPreferences().getString(key, "")
        val builder = StringBuilder()
        val list = Gson().fromJson(jsonResult, StickerHistoryRepository.LivingHistoryStickerList::class.java)
        if(list != null) {
            builder.append("图片贴纸: ")
            list.lastImageListStickers?.forEach {
                builder.append("${it.name}  ")
            }
            builder.append("\n文本贴纸: ")
            list.lastTextSListStickers?.forEach {
                builder.append("${it.name}  ")
            }
            builder.append("\n多行文本贴纸: ")
            // Only this last list prints null when absent; a missing image or text list leaves its
            // label with nothing after it. With only image stickers A and B stored, the output
            // ends in the last label followed by null.
            list.lastMultiTextListStickers?.forEach {
                builder.append("${it.name}  ")
            } ?: builder.append("null")
        } else {
            builder.append("null")
        }

        return builder.toString()
    }
}
