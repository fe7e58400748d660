package tv.athena.live.beauty.ui.business.effect.kind

import kotlinx.coroutines.flow.FlowCollector

import tv.athena.live.beauty.core.api.bean.StickerConfig

private class StickerConfigCollector(
    private val repository: StickerRenderRepository,
) : FlowCollector<StickerConfig> {
    override suspend fun emit(value: StickerConfig) {
        // Falls back to a limit of 5 stickers when the config leaves allStickerSizeValue null.
        val maxCount = value.allStickerSizeValue ?: 5
        repository.setMaxStickerCount(maxCount)
    }
}
