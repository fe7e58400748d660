/*
 * Keeps a registry of BriefModel instances keyed by modelId and answers expression queries against
 * them, either directly or wrapped in TaskTransform objects. find and findElement scan every model
 * in key order and stop at the first hit, while queryValueById and queryElementByModelIdTask ask
 * one model. Each transform also receives bindDataChangeFunction, so it can attach a change
 * listener to the registered models and later detach it. A model is only visible to queries after
 * addModel has registered it.
 */
package com.duowan.basesdk.publess.brief.model

import android.util.SparseArray
import androidx.core.util.forEach
import androidx.core.util.keyIterator
import com.duowan.basesdk.publess.brief.BriefElement
import com.duowan.basesdk.publess.brief.BriefObject
import com.duowan.basesdk.publess.brief.transcoder.TaskBindDataTransform
import com.duowan.basesdk.publess.brief.transcoder.TaskTransform

/**
 * 所有[BriefModel]的统一管理中心
 *
 * @see BriefModel
 */
object BriefModels {

    /**
     * SparseArray iterates in ascending key order, so in find and findElement a model with a lower
     * modelId wins over one with a higher id.
     */
    private val models = SparseArray<BriefModel<*>>()

    /**
     * Given a listener, builds a pair of actions: the first adds it to each model, the second
     * removes it from each model. Each action walks the models present when it runs, so a model
     * registered later is not covered.
     */
    private val bindDataChangeFunction = { onDataChangeListener: (BriefObject, BriefObject) -> Unit ->
        Pair(
            {
                models.forEach { _, model ->
                    model.addListener(onDataChangeListener)
                }
            },
            {
                models.forEach { _, model ->
                    model.removeListener(onDataChangeListener)
                }
            }
        )
    }

    /**
     * 查询数据，只会返回第一个符合查询条件的数据
     */
    fun <T> find(express: String): T? {
        // The first non-null result in ascending modelId order is returned; models whose query
        // yields null are skipped.
        models.keyIterator().forEach { id ->
            models[id].query<T>(express)?.let {
                return@find it
            }
        }
        return null
    }

    /**
     * 通过[modelId]查询数据, [queryValue]可跨表查询, 而该方法从指定的[modelId]中获取对应的value
     */
    fun <T> queryValueById(modelId: Int, express: String): T? {
        // modelId must already be registered through addModel.
        return models.get(modelId).query(express)
    }

    fun <T> findTransform(express: String): TaskTransform<T> {
        // findElement is the element supplier, and bindDataChangeFunction lets the transform
        // follow data changes.
        return TaskBindDataTransform(bindDataChangeFunction) { findElement<T>(express) }
    }

    fun <T> queryElementByModelIdTask(modelId: Int, express: String): TaskTransform<T> {
        return TaskBindDataTransform(bindDataChangeFunction) {
            models.get(modelId).queryElement<T>(express)
        }
    }

    private fun <T> findElement(express: String): BriefElement<T>? {
        models.keyIterator().forEach { id ->
            models[id].queryElement<T>(express)?.let {
                if (it.value != null) {
                    // Unlike find, an element that exists but holds a null value is skipped, so a
                    // later model with a non-null value can win.
                    return it
                }
            }
        }
        return null
    }

    /**
     * 注册一个[BriefModel]
     */
    fun addModel(model: BriefModel<*>) {
        // A model with an already registered modelId replaces the earlier one.
        models.put(model.modelId, model)
    }
}
