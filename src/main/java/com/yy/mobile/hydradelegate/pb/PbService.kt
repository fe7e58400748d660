/*
 * Configures the process-wide Service singleton when constructed, then offers protobuf-nano
 * requests and push subscriptions on top of it. The request methods wrap Service's callback-based
 * launch in a suspendCancellableCoroutine and resume it with a Result holding raw bytes, which
 * requestPB then decodes into a response message. The subscribe methods all go through
 * registerBroadcast, which keeps one Broadcast per notify object in the broadcasts map so that
 * unregisterNotify and reset can detach it from Service later. Construction must finish before any
 * request or subscription, since init registers params.serviceType, the final service type both
 * requests and subscribeNotify use.
 */
package com.yy.mobile.hydradelegate.pb

import android.app.Application
import com.google.protobuf.nano.MessageNano
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.mobile.baseapi.AppId
import com.yy.mobile.baseapi.HostId
import com.yy.mobile.baseapi.HostName
import com.yy.mobile.baseapi.HostVersion
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.hydradelegate.action.IPbServiceApi
import com.yy.mobile.hydradelegate.init.HydraChannelParams
import com.yy.mobile.util.AppMetaDataUtil
import com.yy.mobile.util.VersionUtil
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.athena.klog.api.KLog
import tv.athena.live.streambase.services.IChannel
import tv.athena.live.streambase.services.Service
import tv.athena.live.streambase.services.ServiceParamsBuilder
import tv.athena.live.streambase.services.base.Broadcast
import tv.athena.live.streambase.services.base.LaunchCompletion
import tv.athena.live.streambase.services.base.LaunchFailure
import tv.athena.live.streambase.services.base.Operation
import tv.athena.live.streambase.services.core.Mob
import tv.athena.live.streambase.services.core.Pack
import tv.athena.live.streambase.services.core.Uint16
import tv.athena.live.streambase.services.core.Unpack
import tv.athena.live.streambase.services.retrystrategies.RetryStrategy
import kotlin.coroutines.resume

/**
 * Each construction repeats the Service setup in init with a fresh header map, so the singleton
 * ends up configured by whichever instance was created last.
 */
class PbService(
    applicationContext: Application,
    private val params: HydraChannelParams,
) : IPbServiceApi {

    private val appContext: Application

    /**
     * Holds the broadcast currently registered for each notify object; without an entry here,
     * reset and unregisterNotify could not detach that broadcast from Service.
     */
    private val broadcasts = mutableMapOf<MessageNano, Broadcast>()

    /**
     * Raw-bytes receiver for each notify object, put and removed together with its broadcast.
     */
    private val receivers = mutableMapOf<MessageNano, (ByteArray?) -> Unit>()

    private var sid = ""

    /**
     * Filled in init before Mob receives it.
     */
    private val businessHeaderParams = hashMapOf<Uint16, String>()

    init {
        appContext = applicationContext
        // Collects app version, app id, hdid and host identity into the builder that
        // initServiceBuilder applies.
        val appParams = ServiceParamsBuilder().apply {
            setAppVersion(VersionUtil.getVersionName(applicationContext))
            setAppId(AppId.getAppName())
            setHidid(HiidoSDK.instance().getHdid(applicationContext))
            setHostVersion(HostVersion.getHostVersion())
            setHostName(HostName.getHostName())
            setHostId(HostId.getHostId())
        }
        // business header 65013 carries the channel id
        businessHeaderParams[Uint16(65013)] =
            AppMetaDataUtil.getChannelID(BasicConfig.getInstance().getAppContext())
        Mob.setBusinessHeaderParams(businessHeaderParams)
        Service.getInstance().initServiceBuilder(appParams)
        // Registers params.serviceType, which every Operation here and subscribeNotify report as
        // their final service type.
        Service.getInstance().add64kServiceType(params.serviceType)
    }

    /**
     * Shared by all subscribe variants. Registering a notify key that is already present replaces
     * both map entries, and the earlier broadcast is unregistered from the Service here.
     */
    private fun <Notify : MessageNano> registerBroadcast(
        serverType: Int,
        max: Int,
        min: Int,
        notify: Notify,
        receiver: (ByteArray?) -> Unit
    ) {
        // Reports max, min and serverType to Service; handleUnpack forwards unpack?.toArray(), so
        // receiver gets null whenever unpack is null.
        object : Broadcast {
            override fun getMax(): Int = max

            override fun getMin(): Int = min

            override fun getFinalSvcType(): Int = serverType

            override fun handleUnpack(unpack: Unpack?) {
                KLog.debug(
                    tag,
                    "serverType =$serverType ， max = $max, min = $min  unpack?.toArray() size = ${unpack?.toArray()?.size}"
                )
                receiver(unpack?.toArray())
            }
        }.let {
            broadcasts.put(notify, it)?.let { old -> Service.getInstance().onBroadcastPacket(old) }
            receivers[notify] = receiver
            // The old broadcast is detached before the new one is registered, so this class keeps
            // at most one registered broadcast per key.
            Service.getInstance().onBroadcast(it)
        }
    }

    /**
     * Decodes each payload into a new instance of notify's runtime class; notify itself only
     * serves as map key and type template, so its class needs a public no-argument constructor for
     * newInstance.
     */
    override fun <Notify : MessageNano> subscribeNotify(
        max: Int,
        min: Int,
        notify: Notify,
        receiver: (Notify) -> Unit
    ) {
        return registerBroadcast(
            params.serviceType,
            max,
            min,
            notify,
        ) {
            MessageNano.mergeFrom(notify.javaClass.newInstance(), it).let { result ->
                KLog.info(tag, "serverType ${params.serviceType}, result=$result")
                // The cast matches because the instance was built from notify.javaClass.
                receiver(result as Notify)
            }
        }
    }

    /**
     * Detaches every tracked broadcast and forgets all subscriptions; callers must subscribe again
     * afterwards.
     */
    override fun reset() {
        for (v in broadcasts.values) {
            Service.getInstance().onBroadcastPacket(v)
        }
        broadcasts.clear()
        receivers.clear()
    }

    /**
     * Resumes on whichever of onLaunchFailed or onLaunchSuccess fires, mapping failure to code -1
     * with the library message; retries follow RetryStrategy(retryCount, intervalMills). The sid
     * parameter shadows the field, so the channel uses the argument.
     */
    override suspend fun sendRetryRequest(
        functionName: String,
        max: Int,
        min: Int,
        sid: String,
        data: ByteArray,
        retryCount: Int,
        intervalMills: Long
    ): Result<ByteArray> = suspendCancellableCoroutine { cont ->
        KLog.info(
            tag,
            "sendRequest functionName:$functionName, max=$max, min=$min, retryCount=$retryCount, intervalMills=$intervalMills"
        )
        val op = object : Operation() {
            override fun getMax(): Int = max

            override fun getMin(): Int = min

            override fun getFinalSvcType(): Int {
                return params.serviceType
            }

            // Top and sub channel ids are both the single sid argument.
            override fun getChannel(): IChannel {
                return object : IChannel {
                    override fun getSubSid(): String {
                        return sid
                    }

                    override fun getTopSid(): String {
                        return sid
                    }
                }
            }

            // Writes data into the pack as untagged raw bytes; returns 0 when pushNoTag succeeds
            // and a negative value when it throws.
            override fun calcPackSize(pack: Pack): Long {
                return try {
                    pack.pushNoTag(data)
                    0L
                } catch (e: Exception) {
                    -10000L
                }
            }

            // Response bytes reach the caller through the completion's onLaunchSuccess, not here.
            override fun onUnpack(responseNumber: Int, unpack: Unpack) {}
            override fun getPackType(): PackType = PackType.Normal
        }
        val completion = object : LaunchCompletion() {
            override fun onLaunchFailed(launchFailure: LaunchFailure?, msg: String?) {
                KLog.info(tag, "$functionName onLaunchFailed: failure=$launchFailure, msg=$msg")
                cont.resume(Result.Failure(-1, msg))
            }

            override fun onLaunchSuccess(opId: Int, responseNumber: Int, unpack: Unpack) {
                KLog.info(
                    tag,
                    "$functionName onLaunchSuccess. opId:$opId, responseNumber:$responseNumber"
                )
                // Success carries the whole undecoded response; decoding is left to requestPB or
                // the caller.
                cont.resume(Result.Success(unpack.toArray()))
            }
        }

        Service.getInstance().launchWithRetry(op, completion, RetryStrategy(retryCount, intervalMills))
    }

    /**
     * Serializes req, sends it through sendRequest and decodes the reply into newRes(). For
     * functionName "login", a reply that fails to parse becomes Failure(-1, "login parse failed"),
     * while a transport failure keeps its own code and message.
     */
    override suspend fun <Req : MessageNano, Res : MessageNano> requestPB(
        req: Req,
        functionName: String,
        max: Int,
        min: Int,
        sid: String,
        isNeedRetry: Boolean,
        newRes: () -> Res
    ): Result<Res> {
        val res = sendRequest(
            functionName = functionName,
            max = max,
            min = min,
            sid = sid,
            data = MessageNano.toByteArray(req),
            isNeedRetry = isNeedRetry
        )
        val result = when (res) {
            is Result.Success -> {
                val data = res.value
                // runCatching turns any decoding exception into the parse-failure branch instead
                // of letting it escape the suspend call; newRes runs once per reply and should
                // return a fresh message, since mergeFrom fills it in.
                runCatching {
                    MessageNano.mergeFrom(newRes(), data).also {
                        KLog.info(tag, "$functionName onResponse: $it")
                    }
                }.let {
                    if (it.isSuccess) {
                        Result.Success(it.getOrThrow())
                    } else {
                        KLog.d(tag, "$functionName parse failed")
                        Result.Failure(-1, "$functionName parse failed")
                    }
                }
            }

            is Result.Failure -> {
                KLog.d(
                    tag,
                    "$functionName parse failed, code: ${res.errorCode} msg: ${res.errorMessage}"
                )
                // Forwards the transport error unchanged so callers can tell it apart from the -1
                // parse failure.
                Result.Failure(res.errorCode, res.errorMessage)
            }
        }
        return result
    }

    /**
     * Delivers payloads undecoded; the let drops null payloads, so receiver only ever sees
     * non-null arrays.
     */
    override fun <Notify : MessageNano> subscribeRawNotify(
        max: Int,
        min: Int,
        notify: Notify,
        receiver: (ByteArray) -> Unit
    ) {
        return registerBroadcast(
            params.serviceType,
            max,
            min,
            notify
        ) { it?.let(receiver) }
    }

    /**
     * Both map entries are removed even when no broadcast was tracked; in that case nothing is
     * detached and only a debug line is logged.
     */
    override fun <Notify : MessageNano> unregisterNotify(notify: Notify) {
        val broadcast = broadcasts.remove(notify)
        receivers.remove(notify)
        if (broadcast != null) {
            Service.getInstance().onBroadcastPacket(broadcast)
        } else {
            KLog.d(tag, "unRegister: notify对应的broadcast为null")
        }
    }

    /**
     * Builds the same Operation and completion as sendRetryRequest, including shadowed sid and -1
     * failure code; only the launch call at the end differs, chosen by isNeedRetry.
     */
    override suspend fun sendRequest(
        functionName: String,
        max: Int,
        min: Int,
        sid: String,
        data: ByteArray,
        isNeedRetry: Boolean
    ): Result<ByteArray> = suspendCancellableCoroutine { cont ->
        KLog.info(
            tag,
            "sendRequest functionName:$functionName, max=$max, min=$min, isNeedRetry=$isNeedRetry"
        )
        val op = object : Operation() {
            override fun getMax(): Int = max

            override fun getMin(): Int = min

            override fun getFinalSvcType(): Int {
                return params.serviceType
            }

            override fun getChannel(): IChannel {
                return object : IChannel {
                    override fun getSubSid(): String {
                        return sid
                    }

                    override fun getTopSid(): String {
                        return sid
                    }
                }
            }

            // Same untagged write as in sendRetryRequest: 0 on success, negative if pushNoTag
            // throws.
            override fun calcPackSize(pack: Pack): Long {
                return try {
                    pack.pushNoTag(data)
                    0L
                } catch (e: Exception) {
                    -10000L
                }
            }

            override fun onUnpack(responseNumber: Int, unpack: Unpack) {}
            override fun getPackType(): PackType = PackType.Normal
        }
        val completion = object : LaunchCompletion() {
            override fun onLaunchFailed(launchFailure: LaunchFailure?, msg: String?) {
                KLog.info(tag, "$functionName onLaunchFailed: failure=$launchFailure, msg=$msg")
                // A null msg from the library becomes a null errorMessage in the Failure.
                cont.resume(Result.Failure(-1, msg))
            }

            override fun onLaunchSuccess(opId: Int, responseNumber: Int, unpack: Unpack) {
                KLog.info(
                    tag,
                    "$functionName onLaunchSuccess. opId:$opId, responseNumber:$responseNumber"
                )
                cont.resume(Result.Success(unpack.toArray()))
            }
        }
        if (isNeedRetry) {
            Service.getInstance().launchWithCompletion(op, completion)
        }else {
            Service.getInstance().launchWithRetry(op, completion, null)
        }
    }

    override fun <Notify : MessageNano> subscribeServerNotify(
        serverType: Int,
        max: Int,
        min: Int,
        notify: Notify,
        receiver: (Notify) -> Unit
    ) {
        // Unlike subscribeNotify, this listens on the caller's serverType rather than
        // params.serviceType.
        return registerBroadcast(
            serverType,
            max,
            min,
            notify,
        ) {
            // Same decoding path as subscribeNotify: new instance of notify's class, merged from
            // the payload, cast back to Notify.
            MessageNano.mergeFrom(notify.javaClass.newInstance(), it).let { result ->
                KLog.info(tag, "serverType ${params.serviceType}, result=$result")
                receiver(result as Notify)
            }
        }
    }

    /**
     * Shared log tag for every KLog call in this class.
     */
    companion object {
        private const val tag = "PbService"
    }

}
