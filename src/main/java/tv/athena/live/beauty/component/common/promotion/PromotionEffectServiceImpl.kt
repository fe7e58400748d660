/*
 * Tracks when promotion effects start showing, either as a dialog or as a highlighted panel item,
 * and sends a cancel event with start and end times when an effect is cancelled. Each start call
 * stores a PromotionReportEntity holding the effect, the current time in milliseconds and the
 * type, keyed by a prefix plus the effect id. reportPromotionCancel later removes the matching
 * dialog and entry records and sends one event for each record that existed. A separate cache map
 * holds entities that getCacheEntryPromotion hands out once and then removes. Start, get and
 * cancel lock the map they touch; reset and clearCacheEntryPromotion clear the maps without that
 * lock.
 */
package tv.athena.live.beauty.component.common.promotion

import java.util.concurrent.ConcurrentHashMap
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.promotion.statistics.PromotionReportEntity
import tv.athena.live.beauty.component.common.utils.hasLiveRepository
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.statistics.urlEncodeOrNone
import tv.athena.live.beauty.utils.LogWrapper

class PromotionEffectServiceImpl(
    private val beautyComponentContext: BeautyComponentContext
) : IPromotionEffectService {

    companion object {
        private const val TAG = "PromotionEffectServiceImpl"

        // 弹窗与面板item映射key前缀
        private const val DIALOG_KEY_PREFIX = "promotion_effect"

        // 缓存映射key前缀
        private const val CACHE_KEY_PREFIX = "promotion_cache_effect"
    }

    /**
     * Captured once when the service is built; every cancel report goes through this provider.
     */
    private val statisticsReportProvider = beautyComponentContext.liveBeautyConfig.statisticsReportProvider

    // 弹窗映射表
    private val dialogEntries = ConcurrentHashMap<String, PromotionReportEntity>()

    // 面板item高亮映射表
    private val entryEntries = ConcurrentHashMap<String, PromotionReportEntity>()

    // 缓存映射表，取出后即移除
    private val cacheEntries = ConcurrentHashMap<String, PromotionReportEntity>()

    /**
     * The getter recomputes this on each access, so a dialog cancel report carries the value at
     * report time, not at start time.
     */
    private val liveSte: String
        get() {
            return beautyComponentContext.hasLiveRepository()
        }

    override fun startDialogPromotion(serverEffect: ServerEffect?, type: String?) {
        serverEffect?.apply {
            // A second start for the same id overwrites the earlier record, so the reported
            // bgn_time is the latest start. A null type stores nothing and leaves any earlier
            // record in place.
            synchronized(dialogEntries) {
                // An effect id of 42 gives the key "promotion_effect_42"; reportDialogCancel must
                // rebuild the same string from its effectId argument to find the record.
                val key = "$DIALOG_KEY_PREFIX" + "_" + id
                val value = System.currentTimeMillis()
                val reportEntity = type?.let {
                    PromotionReportEntity(this, value, it)
                        .apply {
                            dialogEntries[key] = this
                            LogWrapper.info(
                                TAG,
                                "startDialogPromotionEffect: [$key, $value $this $it]"
                            )

                        }
                }
                reportEntity ?: run {
                    LogWrapper.info(TAG, "startDialogPromotionEffect ignore type null")
                }
            }

        } ?: run {
            LogWrapper.info(TAG, "startDialogPromotionEffect ignore serverEffect null")
        }

    }

    override fun cacheEntryPromotion(serverEffect: ServerEffect?, type: String?) {
        serverEffect?.apply {
            synchronized(cacheEntries) {
                // Keys follow startDialogPromotion's scheme with the cache prefix, so id 42
                // becomes "promotion_cache_effect_42"; a repeat call replaces the stored entity
                // and time.
                val key = "$CACHE_KEY_PREFIX" + "_" + id
                val value = System.currentTimeMillis()
                val reportEntity = type?.let {
                    PromotionReportEntity(this, value, it)
                        .apply {
                            cacheEntries[key] = this
                            LogWrapper.info(
                                TAG,
                                "cacheEntryPromotionEffect: [$key, $value $this $it]"
                            )

                        }
                }
                reportEntity ?: run {
                    LogWrapper.info(TAG, "cacheEntryPromotionEffect ignore type null")
                }
            }

        } ?: run {
            LogWrapper.info(TAG, "cacheEntryPromotionEffect ignore serverEffect null")
        }

    }

    /**
     * The read and the removal happen in one locked block, so a second call for the same id
     * returns null until cacheEntryPromotion stores the entity again.
     */
    override fun getCacheEntryPromotion(effect: Int): PromotionReportEntity? {

        synchronized(cacheEntries) {
            val key = "$CACHE_KEY_PREFIX" + "_" + effect
            val value = cacheEntries[key]

            LogWrapper.info(TAG, "getCacheEntryPromotionEffect: $key, value=$value")

            cacheEntries.remove(key)

            return value ?: run {
                LogWrapper.info(TAG, "[getCacheEntryPromotionEffect] effect:$effect")
                return null
            }
        }
    }

    private fun reportDialogCancel(effectId: String) {
        synchronized(dialogEntries) {
            // Runs under the same lock as startDialogPromotion, so the removal never interleaves
            // with a start for the same id. If there is no record for the id, nothing is reported.
            val dialogKey = "$DIALOG_KEY_PREFIX" + "_" + effectId
            val reportEntity = dialogEntries[dialogKey]
            // remove returns the stored entity or null, and only a non-null result leads to a
            // report, so cancelling an id twice sends at most one event.
            dialogEntries.remove(dialogKey)
                .apply {
                    LogWrapper.info(
                        TAG,
                        "reportDialogPromotionEffectCancel: $dialogKey, reportEntity=$this"
                    )

                    // 构造上报数据
                    this?.apply {

                        serverEffect.let { effectData ->

                            val type = this.type
                            val curTime = System.currentTimeMillis()
                            val startTime = this.startTime

                            LogWrapper.info(
                                "[statistics-report]",
                                "reportDialogPromotionEffectCancel type:$type, " +
                                        " curTime=$curTime s startTime=$startTime s effect=$effectData"
                            )

                            // Times are epoch milliseconds sent as strings: a record started at
                            // 1000 and cancelled at 4500 sends bgn_time "1000" and end_time
                            // "4500". Unlike the entry report, this event adds butn_type and
                            // live_ste.
                            statisticsReportProvider.reportEvent(
                                "60134706", "n2212",
                                mapOf(
                                    "butn_type" to "1",
                                    "spec_eft_mde_type" to type,
                                    "bgn_time" to startTime.toString(),
                                    "end_time" to curTime.toString(),
                                    "spec_eft_id" to effectData.id.toString(),
                                    "adj_item_name" to effectData.name.urlEncodeOrNone(),
                                    "live_ste" to liveSte
                                )

                            )
                        }


                    }


                }
        }

    }

    override fun startEntryPromotion(serverEffect: ServerEffect?, type: String?) {
        serverEffect?.apply {
            synchronized(entryEntries) {
                // This uses the dialog prefix but a separate map, so dialog and entry records for
                // one effect id never overwrite each other, and a single id cancels both.
                val key = "$DIALOG_KEY_PREFIX" + "_" + id
                val value = System.currentTimeMillis()
                val reportEntity = type?.let {
                    PromotionReportEntity(this, value, it)
                        .apply {
                            entryEntries[key] = this
                            LogWrapper.info(
                                TAG,
                                "startEntryPromotionEffect: [$key, $value $this $it]"
                            )

                        }
                }

                reportEntity ?: run {
                    LogWrapper.info(TAG, "startEntryPromotionEffect ignore type null")
                }
            }

        } ?: run {
            LogWrapper.info(TAG, "startEntryPromotionEffect ignore serverEffect null")
        }

    }


    /**
     * Mirrors reportDialogCancel on entryEntries: it removes the record for effectId under that
     * map's lock and reports it once if the record existed.
     */
    private fun reportEntryCancel(effectId: String) {
        synchronized(entryEntries) {
            val dialogKey = "$DIALOG_KEY_PREFIX" + "_" + effectId
            val reportEntity = entryEntries[dialogKey]
            entryEntries.remove(dialogKey)
                .apply {
                    LogWrapper.info(
                        TAG,
                        "reportEntryPromotionEffectCancel: $dialogKey, reportEntity=$this"
                    )

                    // 构造上报数据
                    this?.apply {

                        serverEffect.let { effectData ->
                            val type = this.type
                            val curTime = System.currentTimeMillis()
                            val startTime = this.startTime

                            LogWrapper.info(
                                "[statistics-report]",
                                "reportEntryPromotionEffectCancel type:$type, " +
                                        " curTime=$curTime s startTime=$startTime s effect=$effectData"
                            )

                            // Sends the same time and effect fields as the dialog report, without
                            // butn_type or live_ste.
                            statisticsReportProvider.reportEvent(
                                "60134707", "n2212",
                                mapOf(
                                    "spec_eft_mde_type" to type,
                                    "bgn_time" to startTime.toString(),
                                    "end_time" to curTime.toString(),
                                    "spec_eft_id" to effectData.id.toString(),
                                    "adj_item_name" to effectData.name.urlEncodeOrNone()
                                )

                            )
                        }



                    }



                }
        }

    }

    /**
     * Drops every cached entity, so getCacheEntryPromotion returns null until new entities are
     * cached.
     */
    override fun clearCacheEntryPromotion() {
        LogWrapper.info(TAG, "clearCacheEntryPromotionEffect")
        cacheEntries.clear()
    }

    /**
     * Dialog first, then entry. Each sends a report only if a record for effectId was started and
     * not yet cancelled or reset, so an effect shown both ways yields two events.
     */
    override fun reportPromotionCancel(effectId: String) {
        reportDialogCancel(effectId)
        reportEntryCancel(effectId)

    }

    /**
     * Clears all three maps without sending cancel reports, so any pending records are dropped
     * unreported.
     */
    override fun reset() {
        LogWrapper.info(TAG, "reset")
        dialogEntries.clear()
        entryEntries.clear()
        cacheEntries.clear()
    }


}
