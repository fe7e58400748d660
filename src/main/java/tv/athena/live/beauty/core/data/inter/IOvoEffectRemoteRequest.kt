/*
 * Declares the remote calls for effect notices and effect groups. Each call returns a nullable
 * Result wrapping a nullable payload, so callers must handle both a missing result and a missing
 * payload. Two plain helpers build the joined type-name string and the request URL.
 */
package tv.athena.live.beauty.core.data.inter

import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.NoticeGroup

interface IOvoEffectRemoteRequest {
    /**
     * 读取特效通知列表
     */
    suspend fun fetchNoticeGroup(): Result<NoticeGroup?>?

    suspend fun fetchEffectGroupsByType(typeName: String): Result<List<EffectGroup>?>?

    suspend fun fetchEffectGroupsWithExperiment(typeName: String, experiment: String?): Result<List<EffectGroup>?>?

    suspend fun fetchEffectGroupsByTypes(typeNames: List<String>): Result<List<EffectGroup>?>?

    fun joinTypeNames(typeNames: List<String>): String

    fun buildRequestUrl(typeName: String, bizName: String): String
}
