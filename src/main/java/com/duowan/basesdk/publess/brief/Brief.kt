/*
 * Brief answers queries through BriefModels, using one shared repository and one chain of
 * transcoders. When the object is first initialized it registers a default model, id 1, built from
 * that repository and chain. Every query first turns its vararg keys into a single query key. The
 * public query methods catch any Throwable: queryOrNull then returns null, and the transform
 * methods return a TaskTransform whose block yields null. Repositories registered later are bound
 * into the shared repository, not swapped for it.
 */
package com.duowan.basesdk.publess.brief

import com.duowan.basesdk.publess.brief.model.BriefModel
import com.duowan.basesdk.publess.brief.model.BriefModels
import com.duowan.basesdk.publess.brief.model.DefaultModel
import com.duowan.basesdk.publess.brief.repository.IRepository
import com.duowan.basesdk.publess.brief.repository.PublicRepository
import com.duowan.basesdk.publess.brief.transcoder.AnyTranscoder
import com.duowan.basesdk.publess.brief.transcoder.GsonObjectTranscoder
import com.duowan.basesdk.publess.brief.transcoder.JsonObjectTranscoder
import com.duowan.basesdk.publess.brief.transcoder.MapStringAnyTranscoder
import com.duowan.basesdk.publess.brief.transcoder.StringTranscoder
import com.duowan.basesdk.publess.brief.transcoder.TaskTransform

/**
 * This is a global brief query tool.
 *
 * You can use it to get any brief info with ordered key list.
 *
 * See [QueryOrder].
 *
 */
object Brief {

    /**
     * The default model holds this instance, so sources bound into it later through
     * registerRepository reach that model without it being rebuilt.
     */
    private val repository = PublicRepository()

    private val anyTranscoder = AnyTranscoder()

    init {
        // The JSON transcoder is handed to the string transcoder, and that one to the map
        // transcoder. All three, plus a Gson-based one, are then added to the same AnyTranscoder
        // in this order.
        val jsonTranscoder = JsonObjectTranscoder()
        val stringTranscoder = StringTranscoder(jsonTranscoder)
        val mapTranscoder = MapStringAnyTranscoder(stringTranscoder)
        anyTranscoder.addTranscoder(jsonTranscoder)
        anyTranscoder.addTranscoder(stringTranscoder)
        anyTranscoder.addTranscoder(mapTranscoder)
        anyTranscoder.addTranscoder(GsonObjectTranscoder())
        // This runs on first access to Brief, so the default model is registered before any query
        // can run.
        BriefModels.addModel(DefaultModel(1, "JsonMemoryModel", repository, anyTranscoder))
    }

    private fun <T> queryValue(vararg keys: String): T? {
        // More than one key is joined by QueryOrder, a single key is used as it is, and no keys
        // give an empty string; for example queryOrNull("a") looks up "a".
        val queryKey = when {
            keys.size > 1 -> QueryOrder.joinKeys(*keys)
            keys.size == 1 -> keys[0]
            else -> ""
        }

        return BriefModels.find(queryKey)
    }

    private fun <T> queryTaskTransform(vararg keys: String): TaskTransform<T> {
        val queryKey = when {
            keys.size > 1 -> QueryOrder.joinKeys(*keys)
            keys.size == 1 -> keys[0]
            else -> ""
        }

        return BriefModels.findTransform(queryKey)
    }


    /**
     * Register new repository.
     */
    fun <SOURCE> registerRepository(repository: IRepository<SOURCE>) {
        this.repository.bindRepository(repository)
    }

    fun registerModel(model: BriefModel<*>) {
        BriefModels.addModel(model)
    }

    /**
     * Query value by keys, null if the query fails.
     */
    fun queryOrNull(vararg keys: String): Any? {
        // A missing value and a failed lookup both come back as null, so callers cannot tell them
        // apart.
        return try {
            queryValue<Any>(*keys)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Query element with the keys placed under "dorlania".
     */
    fun queryDorlaNiaTransform(vararg keys: String): TaskTransform<Any> {
        return try {
            // "dorlania" is always put ahead of the given keys.
            queryTaskTransform<Any>("dorlania", *keys)
        } catch (e: Throwable) {
            // The fallback transform yields null, so callers always get a usable TaskTransform.
            return TaskTransform {
                null
            }
        }
    }

    fun queryTransform(vararg keys: String): TaskTransform<Any> {
        return try {
            // Same key handling as queryDorlaNiaTransform but with no prefix key, so the caller's
            // keys are used exactly as given.
            queryTaskTransform(*keys)
        } catch (e: Throwable) {
            return TaskTransform {
                null
            }
        }
    }
}
