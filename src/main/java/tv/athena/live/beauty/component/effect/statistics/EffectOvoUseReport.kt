/*
 * Reports which OVO effect resource is in use and shows pushed tips about it. start registers a
 * unicast callback, then combines the current emoji effect with the live stage and uploads the
 * resulting resource list for every combined emission, collecting in the given scope. Incoming
 * unicasts reach showTip, which shows a toast only while the same effect type is applied during a
 * live stage. register, unregister and stop share registrationId, so stop removes only the
 * callback from the latest successful registration.
 */
package tv.athena.live.beauty.component.effect.statistics

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.effect.EffectComponent
import tv.athena.live.beauty.innovation.adapter.BroadcastCallback
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.PbCallback
import tv.athena.live.beauty.innovation.adapter.SuccessBody
import tv.athena.live.beauty.innovation.adapter.api.IBeautyOvoApi
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.business.effect.kind.EmojiEffectRepository
import tv.athena.live.beauty.utils.KT
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.component.common.liveStatusService

/**
 * Description: OVO 相关
 */
class EffectOvoUseReport(
    private val scope: CoroutineScope?,
    private val component: EffectComponent?,
    private val repository: EmojiEffectRepository?,
    private val beautyOvoApi: IBeautyOvoApi?,
) {
    companion object {
        const val TAG = "EffectOvoUseReport"
    }

    /**
     * Handles pushed OvoResourceUnitcast messages; when rsp is null the message is only logged.
     */
    private val ovoResourceUnitcast = object : BroadcastCallback<Lpfm2ClientLivebeautyconfig.OvoResourceUnitcast> {
        override fun onSuccess(successBody: SuccessBody<Lpfm2ClientLivebeautyconfig.OvoResourceUnitcast>) {
            LogWrapper.info(TAG, "ovoResourceUnitcast: ${successBody.rsp}")
            successBody.rsp?.let {
                showTip(it)
            }
        }
    }

    private var registrationId: String? = null

    /**
     * Shows unitcast.data only when the applied effect's effectIdValue equals the pushed resource
     * type (the value start uploads as type) and the live stage flow holds a value; with effect 42
     * applied, a push for type 42 shows the toast and a push for type 7 is dropped. Exceptions are
     * logged, not thrown to the broadcast caller.
     */
    private fun showTip(unitcast: Lpfm2ClientLivebeautyconfig.OvoResourceUnitcast) {
        try {
            val curEffect = repository?.curEmojiEffectFlow?.value
            val isApply = curEffect != null && curEffect.effectIdValue == unitcast.resource.type
            val active = component?.componentContext?.commonService?.liveStatusService?.liveStageFlow?.value
            if (isApply && active != null) {
                LogWrapper.info(TAG, "notifyTip: ${unitcast.data}")
                unitcast.data?.let {
                    commonSingleService().showToast(it, 1)
                }
            }
        } catch (e: Exception) {
            LogWrapper.error(TAG, "showTip: $e")
        }
    }

    private fun register() {
        // Removes the earlier registration first, so a repeated register does not leave the old
        // callback attached.
        unregister()
        // Keep the previous id when registration returns nothing
        beautyOvoApi?.registerOvoResourceUnicast(ovoResourceUnitcast)?.let {
            registrationId = it
        }
    }

    private fun unregister() {
        registrationId?.let {
            beautyOvoApi?.unRegisterOvoResourceUnicast(it)
        }
    }

    fun start() {
        // safeLet hands the four dependencies to the block as non-null parameters; when it returns
        // null, the elvis branch logs them instead.
        KT.safeLet(repository, scope, beautyOvoApi, component?.componentContext) { repository, scope, beautyOvoApi, ctx ->
            LogWrapper.info(TAG, "start")
            register()
            val flow = repository.curEmojiEffectFlow
                .combine(ctx.commonService.liveStatusService.liveStageFlow, transform = { effect, stage ->
                    if (stage != null && effect != null) {
                        arrayOf(Lpfm2ClientLivebeautyconfig.OvoResource().also {
                            it.type = effect.effectIdValue
                            it.path = effect.name
                            it.version = 1
                        })
                    } else {
                        arrayOf<Lpfm2ClientLivebeautyconfig.OvoResource>()
                    }
                })
            // stop does not cancel this collection; it only unregisters the push callback.
            scope.launch {
                flow.collect {
                    uploadOvoUse(beautyOvoApi, ctx, it)
                }
            }
        } ?: LogWrapper.error(
            TAG,
            "start: ignore, $scope, $component, $repository, $beautyOvoApi"
        )
    }

    private fun uploadOvoUse(
        api: IBeautyOvoApi,
        ctx: BeautyComponentContext,
        array: Array<Lpfm2ClientLivebeautyconfig.OvoResource>
    ) {
        // One request is built per emission, with sessionId taken from the config's hostName; the
        // callbacks only log, so a failed upload is not retried.
        val req = Lpfm2ClientLivebeautyconfig.UploadUseOvoResourceReq()
        req.sessionId = ctx.liveBeautyConfig.hostName
        req.resources = array
        LogWrapper.info(TAG, "uploadUseOvoResource: array=${array.contentToString()}")
        api.uploadUseOvoResource(
            req,
            object : PbCallback<Lpfm2ClientLivebeautyconfig.UploadUseOvoResourceResp> {
                override fun onFailure(failureBody: FailureBody) {
                    LogWrapper.error(
                        TAG,
                        "uploadUseOvoResource: onMessageFail: $failureBody"
                    )
                }

                override fun onSuccess(response: SuccessBody<Lpfm2ClientLivebeautyconfig.UploadUseOvoResourceResp>) {
                    LogWrapper.info(
                        TAG,
                        "uploadUseOvoResource: onMessageSuccess: code=${response.rsp?.baseResp?.code}"
                    )
                }
            }
        )
    }

    fun stop() {
        LogWrapper.info(TAG, "stop")
        unregister()
    }
}
