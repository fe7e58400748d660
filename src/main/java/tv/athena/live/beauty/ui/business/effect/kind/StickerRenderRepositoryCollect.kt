package tv.athena.live.beauty.ui.business.effect.kind

import kotlinx.coroutines.flow.Flow

/**
 * 收集Sticker Flow并通知到 StickerRenderRepository
 */
internal suspend fun Flow<*>.collectStickerFlow(
    repository: StickerRenderRepository
) = collect(StickerRenderRepositoryCollector(repository))
