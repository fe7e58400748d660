/*
 * Keeps a tree of brief data in rootObject, built from a repository. load triggers the material
 * config load, fetches raw data, transcodes it, shows each listener the current root and the new
 * fragment, and then merges the fragment into the root. mergeValue merges a single key silently.
 * query and queryElement walk rootObject along a "#>"-separated path. Both load and mergeValue
 * mutate the shared rootObject in place.
 */
package com.duowan.basesdk.publess.brief.model

import com.duowan.basesdk.publess.brief.BriefArray
import com.duowan.basesdk.publess.brief.BriefElement
import com.duowan.basesdk.publess.brief.BriefObject
import com.duowan.basesdk.publess.brief.QueryOrder
import com.duowan.basesdk.publess.brief.material.MaterialConfigCenter
import com.duowan.basesdk.publess.brief.repository.IRepository
import com.duowan.basesdk.publess.brief.transcoder.DefaultDataTranscoder
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * brief模型
 **/
abstract class BriefModel<DATASOURCE>(
        val modelId: Int,
        val tag: String?,
        val repository: IRepository<DATASOURCE>,
        private val dataTranscoder: DefaultDataTranscoder<Any>

) {
    val rootObject = BriefObject()
    /**
     * The concurrent queue lets listeners be added or removed while load iterates, without a
     * ConcurrentModificationException.
     */
    private val listeners: ConcurrentLinkedQueue<(T: BriefObject, U: BriefObject) -> Unit> = ConcurrentLinkedQueue()
    /**
     * 添加loader成功 listener
     */
    fun addListener(listener: (T: BriefObject, U: BriefObject) -> Unit) {
        listeners.add(listener)
    }

    /**
     * 移除loader成功 listener
     */
    fun removeListener(listener: (T: BriefObject, U: BriefObject) -> Unit) {
        listeners.remove(listener)
    }

    /**
     * 清除所有listener
     */
    fun clearListeners() {
        listeners.clear()
    }

    /**
     * 加载data 内容。
     * 成功后通知listener，并合并进rootObject。
     */
    fun load() {
        MaterialConfigCenter.loadMaterialConfig()

        repository.loadData(object : IRepository.DataListener<DATASOURCE> {
            override fun onResult(dataSource: DATASOURCE?, code: Int) {
                if (code == 0) {
                    runCatching {
                        // A null source, a transcoder failure or a non-BriefObject result throws
                        // inside runCatching, so the result is dropped without any notice.
                        val transcode = dataTranscoder.transcode(dataSource!!) as BriefObject?
                        if (transcode == null) return
                        // Listeners run before the merge, so they see the old root alongside the
                        // incoming values.
                        listeners.forEach {
                            it.invoke(rootObject, transcode)
                        }
                        rootObject.putAll(transcode)
                    }
                }
            }
        })
    }

    /**
     * 根据指定key。
     * 转码后通过rootObject自身，硬性合并进去。
     *
     * 更新成功的时候，不通知回调。
     */
    open fun mergeValue(key: String, value: Any): Boolean {
        val result = runCatching {
            // Any transcoding failure or null result returns false and leaves rootObject
            // untouched.
            dataTranscoder.transcode(mutableMapOf(key to value)) as BriefObject?
        }
        val transcode = result.getOrNull()
        if (transcode != null) {
            rootObject.putAll(transcode)
            return true
        }
        return false
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> query(express: String): T? {
        return queryElement<T>(express)?.getOrigin() as T?
    }

    /**
     * 按 "#>" 分隔的路径逐级查询元素。
     *
     * 说明：
     * - BriefObject 按 key 取值
     * - BriefArray 按索引取值，无法识别的索引返回 null
     */
    fun <T> queryElement(express: String): BriefElement<T>? {
        // For example, "a#>2#>b" takes key a from the root, then element 2 of the array found
        // there, then key b.
        val keys = express.split("#>")
        var targetValue: Any? = rootObject
        keys.forEach {
            when {
                // A missing key leaves null, and the next step stops here with null.
                targetValue !is BriefObject && targetValue !is BriefArray<*> -> {
                    // 仅支持对 Object/Array 继续钻取；非容器类型无法再向下取值
                    return@queryElement null
                }

                targetValue is BriefObject -> {
                    // 对象：直接按 key 取值
                    targetValue = (targetValue as BriefObject).get(it)
                }

                // This branch parses the index safely and turns an out-of-range access into null.
                // The branch below calls get directly, so a bad index there throws to the caller.
                QueryOrder.Util.run { it.isValidIndex(true) } -> {
                    // 越界等异常时取 null
                    targetValue =
                        kotlin.runCatching { (targetValue as BriefArray<*>).value.get(QueryOrder.Util.run { it.parseSafeIndex() }) }.getOrNull()
                }

                QueryOrder.Util.run { it.isValidIndex(false) } -> {
                    targetValue = (targetValue as BriefArray<*>).value.get(QueryOrder.Util.run { it.parseIndex() })
                }

                else -> {
                    // 无法识别的索引
                    return@queryElement null
                }
            }
        }
        // The cast checks only for BriefElement, not T, so a wrong T surfaces as a
        // ClassCastException where the caller uses the value.
        return targetValue as? BriefElement<T>
    }

}
