/*
 * Assembles the beauty module's services around one configuration: a login service that holds the
 * uid, a common data service whose channel config feeds the core data, and a lazily built video
 * effect bridge. Venus is initialized through the bridge's service, and destroy tears down the
 * bridge and then the core data.
 */
package tv.athena.live.beauty.core

import kotlinx.coroutines.CoroutineScope
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.ILiveBeautyEventHandler
import tv.athena.live.beauty.core.data.CoreDataImpl
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.framewrok.CommonDataServiceImpl
import tv.athena.live.beauty.core.framewrok.ICommonDataService
import tv.athena.live.beauty.core.framewrok.ILiveStatusService
import tv.athena.live.beauty.core.framewrok.LoginService
import tv.athena.live.beauty.core.venus.VenusHandleCore
import tv.athena.live.beauty.core.videoeffect.VideoEffectBridge
import tv.athena.live.beauty.innovation.adapter.api.IBeautyConfigApi
import tv.athena.live.beauty.innovation.adapter.api.ILiveRoomInfoApi
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.videoeffect.api.IVideoEffectService

class LiveBeautyKit(
    liveBeautyScope: CoroutineScope,
    val config: ILiveBeautyConfig,
    beautyConfigApi: IBeautyConfigApi?,
    liveRoomInfoApi: ILiveRoomInfoApi?,
    liveStatusService: ILiveStatusService
) {
    companion object {
        const val TAG = "LiveBeautyKit"
    }

    var eventHandler: ILiveBeautyEventHandler? = null
    var isDestroyed = false
        private set

    val loginService: LoginService by lazy { LoginService() }

    val commonDataService: ICommonDataService by lazy {
        CommonDataServiceImpl()
    }
    /**
     * Built eagerly at construction, so reading commonDataService here forces that lazy property
     * to initialize first.
     */
    private val coreData =
        CoreDataImpl(liveBeautyScope, config, beautyConfigApi, liveRoomInfoApi, loginService, liveStatusService,
            commonDataService.channelConfig)

    /**
     * Exposes the same core data object through its effect-data interface.
     */
    val effectDataApi: ICoreEffectDataApi
        get() {
            return coreData
        }

    private val effectBridge: VideoEffectBridge by lazy {
        VideoEffectBridge(config)
    }

    init {
        LogWrapper.info(TAG, "init")
    }

    /**
     * Destroys the video effect bridge and the core data.
     */
    fun destroy() {
        LogWrapper.info(TAG, "destroy")
        isDestroyed = true
        // Reading the lazy bridge here creates it if it was never used, then destroys it.
        effectBridge.destroy()
        coreData.destroy()
    }

    /**
     * Initializes Venus with the bridge's video effect service and the config.
     */
    suspend fun initVenus() {
        LogWrapper.info(TAG, "[initVenus]")
        VenusHandleCore.initVenues(effectBridge.getVideoEffectService(), config)
    }

    fun getVideoEffectService(): IVideoEffectService {
        // Throws NullPointerException when the bridge returns null.
        return effectBridge.getVideoEffectService()!!
    }

    fun updateUid(uid: Long?) {
        val preUId = loginService.getUid()
        // A null uid is always written, even when the stored uid is already null; a non-null uid
        // is written only when it differs, so 42 arriving after 42 is logged and skipped.
        if (null == uid || preUId != uid) {
            loginService.setUid(uid)
        } else {
            LogWrapper.info(TAG, "updateUid: ignore the same uid")
        }
    }
}
