package tv.athena.live.beauty.ui.business.effect.kind

import kotlinx.coroutines.flow.FlowCollector

import tv.athena.live.beauty.core.api.bean.StickerConfig

internal class StickerConfigCollector(
    private val repository: StickerRenderRepository,
) : FlowCollector<StickerConfig?> {
    override suspend fun emit(value: StickerConfig?) {
        // Falls back to a limit of 5 stickers when there is no config or it leaves allStickerSize null.
        val maxCount = value?.allStickerSize ?: 5
        repository.maxStickerCount = maxCount
    }
}
