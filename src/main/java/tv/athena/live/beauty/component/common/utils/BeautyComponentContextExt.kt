/*
 * Looks up the live repository, which exists only while the live-status service's current stage
 * value is OnAir, and logs each time it is absent. One pair of functions starts from
 * BeautyComponentContext through its commonService, and the other starts directly from
 * ILiveStatusService. The has* variants turn the lookup result into a "1" or "0" string flag.
 */
package tv.athena.live.beauty.component.common.utils

import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.framewrok.EntLiveRepository
import tv.athena.live.beauty.core.framewrok.EntShowLiveStage
import tv.athena.live.beauty.core.framewrok.ILiveStatusService
import tv.athena.live.beauty.utils.LogWrapper

private const val TAG = "BeautyComponentContextExt"

fun BeautyComponentContext.currentLiveRepository(): EntLiveRepository? {
    val liveRepository = (commonService.getLiveStatusService().liveStageFlow.value as? EntShowLiveStage.OnAir)?.liveRepository
    if (liveRepository == null) {
        LogWrapper.info(TAG, "currentLiveRepository is null")
    }
    return liveRepository
}

fun ILiveStatusService.currentLiveRepositoryFromStatus(): EntLiveRepository? {
    val liveRepository = (liveStageFlow.value as? EntShowLiveStage.OnAir)?.liveRepository
    if (liveRepository == null) {
        LogWrapper.info(TAG, "currentLiveRepository is null")
    }
    return liveRepository
}

/**
 * Returns "1" when a repository is present, otherwise "0"; a miss is also logged by the lookup.
 */
fun BeautyComponentContext.hasLiveRepository(): String {
    if (currentLiveRepository() != null) {
        return "1"
    }
    return "0"
}

fun ILiveStatusService.hasLiveRepositoryFromStatus(): String {
    if (currentLiveRepositoryFromStatus() != null) {
        return "1"
    }
    return "0"
}
