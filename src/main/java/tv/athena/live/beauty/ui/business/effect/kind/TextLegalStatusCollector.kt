/*
 * Reacts to text audit results by passing offending text ids to the repository's forbidden-sticker
 * handling. Every status, null included, is logged first. Forbidden texts pass the server message,
 * while texts sent for human checking pass a fixed localized string, and any other status is only
 * logged.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import kotlinx.coroutines.flow.FlowCollector

import tv.athena.live.beauty.component.sticker.R
import tv.athena.live.beauty.ui.business.effect.repo.TextLegalStatus
import tv.athena.live.beauty.utils.getSafeContextWrapper
import tv.athena.live.beauty.utils.LogWrapper

internal class StickerRenderRepository_observeTextLegalStatusCollector(
    private val repository: StickerRenderRepository,
) : FlowCollector<TextLegalStatus?> {
    override suspend fun emit(value: TextLegalStatus?) {
        LogWrapper.info(
            "StickerRenderRepository",
            "[textStatus] collect , status=${value}",
        )
        if (value == null) return
        if (value is TextLegalStatus.Forbidden) {
            repository.handleForbiddenSticker(
                value.textId,
                value.msg,
            )
        } else if (value is TextLegalStatus.Permitted.Illegal.CheckByHuman) {
            repository.handleForbiddenSticker(
                value.textId,
                getSafeContextWrapper().getString(R.string.u0),
            )
        }
    }
}
