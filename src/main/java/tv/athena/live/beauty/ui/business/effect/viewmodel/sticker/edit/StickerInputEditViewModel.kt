/*
 * Forwards sticker edit actions from the editing UI to the render repository held in the component
 * view model's state, and sends typed text to that repository's content audit repo for a legality
 * verdict. Both repositories are looked up again on every call, so while the state holds no
 * repository every apply and edit call does nothing. submitText takes a different submit path when
 * the component runs in YY beauty mode.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.edit

import androidx.lifecycle.ViewModel
import tv.athena.live.beauty.component.sticker.StickerComponent
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.ui.business.effect.data.StickerEffect
import tv.athena.live.beauty.ui.business.effect.kind.StickerRenderRepository
import tv.athena.live.beauty.ui.business.effect.repo.StickerContentAuditRepo
import tv.athena.live.beauty.ui.business.effect.repo.StickerEditInfo
import tv.athena.live.beauty.ui.business.effect.repo.TextLegalStatus
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textpreview.PreviewTextSticker
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.safeContextWrapper

class StickerInputEditViewModel(
		private val componentViewModel: StickerComponentViewModel
) : ViewModel() {

	companion object {
		private const val TAG = "StickerInputEditViewModel"
	}

	/**
	 * Reading the state on each access picks up a repository set after construction; the cast
	 * throws if the state holds a non-null value of another type.
	 */
	private val renderRepository: StickerRenderRepository?
		get() = componentViewModel.renderRepositoryState.value as StickerRenderRepository?

	private val auditRepo: StickerContentAuditRepo?
		get() = renderRepository?.contentAuditRepo

	fun applyStickerEffect(stickerEffect: StickerEffect) {
		renderRepository?.updateHierarchy(stickerEffect)
	}

	/**
	 * The suspending audit call's verdict is returned as is, except when there is no audit repo
	 * or, in YY mode, no edit info; both cases yield an Invalid status with the submit-failed
	 * string and no audit call.
	 */
	suspend fun submitText(materialContent: String, stickerEditInfo: StickerEditInfo?): TextLegalStatus {
		val contentAuditRepo = auditRepo
		if (contentAuditRepo == null) {
			return TextLegalStatus.Invalid("", safeContextWrapper.getString(com.yy.dorlania.R.string.sticker_text_submit_failed))
		}

		// If the component is null, context is null, the YY check fails and the plain text path is
		// taken.
		val context = (componentViewModel.component as StickerComponent?)?.componentContext
		var result: TextLegalStatus

		//yy 特殊处理
		if (context?.liveBeautyConfig?.beautyMode == BeautyMode.YY) {
			// YY mode submits the structured StickerEditInfo instead of the raw text, so it cannot
			// go on without one.
			if (stickerEditInfo == null) {
				LogWrapper.error(TAG, "[submitText] text=$materialContent, 生成贴纸信息失败，没有StickerEditInfo")
				return TextLegalStatus.Invalid("", safeContextWrapper.getString(com.yy.dorlania.R.string.sticker_text_submit_failed))
			}
			result = contentAuditRepo.submitStickerInfo(stickerEditInfo)
			LogWrapper.info(TAG, "[submitTextV2] text=${stickerEditInfo.textContent} , result=$result")
		} else {
			result = contentAuditRepo.submitText(materialContent)
			LogWrapper.info(TAG, "[submitText] text=$materialContent, result=$result")
		}
		return result
	}

	/**
	 * Sets the repository's editing flag on; endTextEdit clears it.
	 */
	fun startTextEdit() {
		renderRepository?.setStickerEditing(true)
	}

	fun endTextEdit() {
		renderRepository?.setStickerEditing(false)
	}

	fun applyCommonText(commonTextSticker: StickerEffect.TextSticker.CommonTextSticker) {
		renderRepository?.updateStickerText(commonTextSticker)
	}

	fun applyColorText(colorTextSticker: StickerEffect.TextSticker.ColorTextSticker) {
		renderRepository?.updateColorStickerText(colorTextSticker)
	}

	fun applyMultiText(colorTextSticker: StickerEffect.TextSticker.MultiTextSticker) {
		renderRepository?.updateMultiTextSticker(colorTextSticker)
	}

	fun applyPreviewText(previewTextSticker: PreviewTextSticker) {
		renderRepository?.applyTextSticker(previewTextSticker)
	}
}
