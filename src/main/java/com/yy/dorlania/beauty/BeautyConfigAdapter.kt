package com.yy.dorlania.beauty

import com.google.protobuf.nano.MessageNano
import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig
import com.yy.mobile.hydradelegate.init.HydraDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.PbCallback
import tv.athena.live.beauty.innovation.adapter.SuccessBody
import tv.athena.live.beauty.innovation.adapter.api.IBeautyConfigApi

/**
 * beauty config request adapter
 *
 */
@ServiceRegister(serviceInterface = IBeautyConfigApi::class)
class BeautyConfigAdapter : IBeautyConfigApi {
	/**
	 * SupervisorJob keeps one failed request from cancelling the scope, so later calls can still
	 * launch.
	 */
	private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
	private val tag = "BeautyConfigAdapter"

	override fun getLiveBeautyConfig(
		req: Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigReq,
		callback: PbCallback<Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigResp>
	) {
		// Returns at once. The callback runs later on the scope's dispatcher, and each call ends
		// in either onSuccess or onFailure.
		scope.launch {
			val resp = try {
				val result = HydraDelegate.pbServiceApi.sendRequest(
					"GetLiveBeautyConfigReq",
					2024,
					1,
					"0",
					MessageNano.toByteArray(req),
					true
				)
				KLog.info(tag, "getLiveBeautyConfig ${result}")
				// Only a non-null payload is parsed. A null one, or a send or parse error, goes
				// to onFailure with a fixed message.
				val arr = result.getValueOrNull() as ByteArray?
				if (arr != null) {
					val parsed = Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigResp()
					MessageNano.mergeFrom(parsed, arr)
					parsed
				} else {
					null
				}
			} catch (e: Exception) {
				KLog.info(tag, "getLiveBeautyConfig error $e")
				null
			}
			if (resp != null) {
				callback.onSuccess(SuccessBody(resp))
			} else {
				callback.onFailure(FailureBody("get message failed"))
			}
		}
	}

	override fun setLiveBeautyConfig(
		req: Lpfm2ClientLivebeautyconfig.SetLiveBeautyConfigReq,
		callback: PbCallback<Lpfm2ClientLivebeautyconfig.SetLiveBeautyConfigResp>
	) {
		scope.launch {
			// Same flow as getLiveBeautyConfig except for the request name and the third argument.
			// Both failure paths use the same message text.
			val resp = try {
				val result = HydraDelegate.pbServiceApi.sendRequest(
					"SetLiveBeautyConfigReq",
					2024,
					3,
					"0",
					MessageNano.toByteArray(req),
					true
				)
				KLog.info(tag, "SetLiveBeautyConfigReq $result")
				val arr = result.getValueOrNull() as ByteArray?
				if (arr != null) {
					val parsed = Lpfm2ClientLivebeautyconfig.SetLiveBeautyConfigResp()
					MessageNano.mergeFrom(parsed, arr)
					parsed
				} else {
					null
				}
			} catch (e: Exception) {
				KLog.info(tag, "SetLiveBeautyConfigReq error $e")
				null
			}
			if (resp != null) {
				callback.onSuccess(SuccessBody(resp))
			} else {
				callback.onFailure(FailureBody("get message failed"))
			}
		}
	}

}
