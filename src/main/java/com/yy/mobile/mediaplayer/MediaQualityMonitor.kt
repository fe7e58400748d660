/*
 * Logs media playback stages and sends them as quality reports through RnQualityReporter, each
 * report being a map of positional keys. Five methods share ERROR_EVENT_NAME, putting a stage code
 * from the TYPE_ constants in key1 and type, traceId and uri in key2 to key4. reportDecoder
 * instead sends name and size under DECODER_EVENT_NAME without logging. The object holds no state,
 * so each report stands alone and calls need no particular order.
 */
package com.yy.mobile.mediaplayer

import com.yy.mobile.reactnative.manager.RnQualityReporter
import com.yy.mobile.reactnative.utils.RLog

object MediaQualityMonitor {

    private const val LOG_TAG = "MediaQualityMonitor"

    private const val ERROR_EVENT_NAME = "ct_media_err_statistics"
    private const val DECODER_EVENT_NAME = "ct_media_decoder_statistics"
    /**
     * Values placed in key1 of ERROR_EVENT_NAME reports: reportPrepare sends 0, reportPrepared 1,
     * reportStart 2, reportStartRender 3 and reportError -1.
     */
    private const val TYPE_ERROR  = -1
    private const val TYPE_PREPARE = 0
    private const val TYPE_PREPARED = 1
    private const val TYPE_START = 2
    private const val TYPE_START_RENDER = 3


    /**
     * The auto flag is encoded as 1 for true and 2 for false in key7, while what and extra fill
     * key5 and key6.
     */
    fun reportError(
        traceId: String,
        type: String,
        uri: String,
        what: Int,
        extra: String,
        auto: Boolean
    ) {
        RLog.info(
            LOG_TAG,
            "$traceId: onError type: $type, what: $what, extra: $extra, uri: $uri"
        )
        RnQualityReporter.report(
            ERROR_EVENT_NAME,
            mapOf(
                "key1" to TYPE_ERROR,
                "key2" to type,
                "key3" to traceId,
                "key4" to uri,
                "key5" to what,
                "key6" to extra,
                "key7" to if (auto) 1 else 2
            )
        )
    }

    fun reportDecoder(
        name: String,
        w: Int,
        h: Int,
    ) {
        RnQualityReporter.report(
            DECODER_EVENT_NAME,
            mapOf(
                "key1" to name,
                "key2" to w,
                "key3" to h
            )
        )
    }

    fun reportPrepared(
        traceId: String,
        type: String,
        code: Int,
        source: String,
        cost: Long,
        auto: Boolean
    ) {
        RLog.info(
            LOG_TAG,
            "$traceId: onPrepare type: $type, code: $code, cost: $cost, uri: $source"
        )
        RnQualityReporter.report(
            ERROR_EVENT_NAME,
            mapOf(
                "key1" to TYPE_PREPARED,
                "key2" to type,
                "key3" to traceId,
                "key4" to source,
                "key5" to code,
                "key6" to cost,
                "key7" to if (auto) 1 else 2
            )
        )
    }

    /**
     * With only four fields the auto code moves up to key5, so reportStart with auto false yields
     * key1 = 2 and key5 = 2; the meaning of key5 therefore depends on the stage code in key1.
     */
    fun reportStart(
        traceId: String,
        type: String,
        source: String,
        auto: Boolean
    ) {
        RLog.info(LOG_TAG, "$traceId: onStart type: $type, uri: $source")
        RnQualityReporter.report(
            ERROR_EVENT_NAME,
            mapOf(
                "key1" to TYPE_START,
                "key2" to type,
                "key3" to traceId,
                "key4" to source,
                "key5" to if (auto) 1 else 2
            )
        )
    }

    /**
     * cost1 and cost2 go to key5 and key6 exactly as passed; this method does not compute them.
     */
    fun reportStartRender(
        traceId: String,
        type: String,
        uri: String,
        cost1: Long,
        cost2: Long,
        auto: Boolean
    ) {
        RLog.info(
            LOG_TAG,
            "$traceId: onStartRender type: $type, cost1: $cost1, cost2: $cost2, uri: $uri"
        )
        RnQualityReporter.report(
            ERROR_EVENT_NAME,
            mapOf(
                "key1" to TYPE_START_RENDER,
                "key2" to type,
                "key3" to traceId,
                "key4" to uri,
                "key5" to cost1,
                "key6" to cost2,
                "key7" to if (auto) 1 else 2
            )
        )
    }

    /**
     * As in reportStart the auto code lands in key5, e.g. auto true gives key1 = 0 and key5 = 1.
     */
    fun reportPrepare(
        traceId: String,
        type: String,
        uri: String,
        auto: Boolean
    ) {
        RLog.info(LOG_TAG, "$traceId: prepare type: $type, uri: $uri")

        RnQualityReporter.report(
            ERROR_EVENT_NAME,
            mapOf(
                "key1" to TYPE_PREPARE,
                "key2" to type,
                "key3" to traceId,
                "key4" to uri,
                "key5" to if (auto) 1 else 2,
            )
        )
    }

}
