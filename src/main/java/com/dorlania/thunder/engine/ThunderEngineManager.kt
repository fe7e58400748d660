/*
 * Creates one configured engine per process and reuses it, and applies video encoder settings from
 * a remote config value to a given engine. initEngine is synchronized and caches its engine, so
 * only the first call's context and settings count; it also routes the engine's log lines into
 * KLog. applyEncoderParameters reloads the config on every call, and a bad or missing config keeps
 * the last good values.
 */
package com.dorlania.thunder.engine

import android.content.Context
import com.dorlania.thunder.config.EncoderParameters
import com.dorlania.thunder.config.VideoEncoderConfig
import com.dorlania.thunder.eventhandler.BeautyThunderEventHandler
import com.duowan.basesdk.publess.brief.Brief
import com.pelmezo.livesdk.ThunderEngine
import com.pelmezo.livesdk.ThunderEngineConfig
import com.pelmezo.livesdk.ThunderVideoEncoderConfiguration
import com.pelmezo.livesdk.ThunderVideoEncoderParam
import com.pelmezo.livesdk.ThunderVideoResolution
import com.yy.mobile.baseapi.AppId
import com.yy.mobile.env.EnvUriSetting
import com.yy.mobile.util.json.JsonParser
import tv.athena.klog.api.KLog

object ThunderEngineManager {

    private val TAG = ThunderEngineManager::class.java.simpleName

    /**
     * Last parameters that loaded; it starts as a default EncoderParameters, so a failure before
     * any success yields those defaults.
     */
    private var encoderParameters: EncoderParameters = EncoderParameters()

    /**
     * Engine log callback target; the level is passed on, but logInternal writes every message at
     * info level.
     */
    fun log(level: Int, tag: String, msg: String) {
        logInternal(level, tag, msg)
    }

    // 解析失败时沿用上一次的编码参数
    private fun loadEncoderParameters(): EncoderParameters =
        (runCatching {
            // The JSON comes from the config key video_encode_config; a null config field in an
            // otherwise parsed result also falls back through the elvis below.
            JsonParser.fromJsonString(
                Brief.queryDorlaNiaTransform("video_encode_config").asString(),
                VideoEncoderConfig::class.java
            ).also {
                KLog.info(TAG, "parse encoder config success")
            }.config
        }.onFailure {
            KLog.e(TAG, "parse encoder config error", it)
        }.getOrNull() ?: encoderParameters).also {
            // Storing the result, fallback included, makes it the value that the next failed parse
            // will reuse.
            encoderParameters = it
        }

    private fun logInternal(level: Int, tag: String, msg: String) {
        KLog.info(tag, msg)
    }

    private var engine: ThunderEngine? = null
    /**
     * Locking on the object stops two threads from each creating an engine on the first call;
     * later calls return the cached engine and ignore their context.
     */
    @Synchronized
    fun initEngine(context: Context): ThunderEngine {
        engine?.let {
            return it
        }
        KLog.info(TAG, " init engine")
        ThunderEngine.setLogCallback { level, tag, msg ->
            log(level, tag, msg)
        }
        val config = ThunderEngineConfig().apply {
            this@apply.context = context.applicationContext

            this@apply.appId =
                if (EnvUriSetting.getUriSetting().isTestEnv) AppId.getSignature() else AppId.getAppName()
            this.sceneId = 1L
            this.serverDomain = 0
            this.handler = BeautyThunderEventHandler
        }
        val thunderEngine = ThunderEngine.createEngine(config)
        thunderEngine.setVideoEncoderConfig(
            ThunderVideoEncoderConfiguration(
                0,
                2
            )
        )
        thunderEngine.setDefaultRemoteVideoStreamType(0)
        thunderEngine.setRoomMode(1)
        this.engine = thunderEngine
        return thunderEngine
    }

    fun applyEncoderParameters(engine: ThunderEngine) {
        val parameters = loadEncoderParameters()
        engine.setVideoEncoderParameters(
            ThunderVideoEncoderParam(
                ThunderVideoResolution(parameters.width, parameters.height),
                parameters.frameRate,
                parameters.bitRate,
                parameters.minBitrate,
                parameters.degradationStrategy,
                parameters.cameraOutputStrategy
            ),
            parameters.transParams?.map {
                it.transThunderRtcVideoTransParam()
            }
        )
    }
}
