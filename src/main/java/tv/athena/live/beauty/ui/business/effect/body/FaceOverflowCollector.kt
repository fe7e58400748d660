/*
 * Watches face detection results and, only when the number of detected faces changes, records the
 * new count on the manager and rechecks the face overflow tips against the current body effect's
 * parameters.
 */
package tv.athena.live.beauty.ui.business.effect.body

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.common.faceindentifier.FaceIdentifierData
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 人脸识别检测 流数据
 */

private class FaceOverflowCollector(private val manage: BodyEffectManage) : FlowCollector<FaceIdentifierData?> {

    override suspend fun emit(value: FaceIdentifierData?) {
        // 人脸数量未变化时不处理
        val currentFaceCount = value?.frames?.size ?: 0
        // Null data or null frames count as zero faces, so going from 2 faces to no data is still
        // a change and triggers a recheck.
        if (currentFaceCount == manage.lastFaceCount) {
            return
        }
        manage.lastFaceCount = currentFaceCount
        val curBodyEffect = manage.bodyEffectRepository.bodyEffectFlow.value
        val useParams = curBodyEffect?.useParams?.value

        LogWrapper.info("BodyEffectManage", "[init] mLastFaceCount:${manage.lastFaceCount} update")
        manage.checkFaceOverflowTips(useParams)
    }

}
