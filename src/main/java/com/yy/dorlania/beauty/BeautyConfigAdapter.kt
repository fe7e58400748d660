/*
 * Sends the beauty-config get and set requests through HydraDelegate's protobuf service on a
 * background IO coroutine and reports the parsed reply to a PbCallback. Each call turns the nano
 * request into bytes, sends them under the request's name with fixed arguments, and parses a
 * non-null reply payload into the matching response type. Exceptions thrown inside a request go to
 * the handler from failed. Callbacks fire on an IO dispatcher thread, not on the caller's thread.
 */
package com.yy.dorlania.beauty

import com.google.protobuf.nano.MessageNano
import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig
import com.yy.mobile.hydradelegate.init.HydraDelegate
import kotlinx.coroutines.CoroutineExceptionHandler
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
	 * SupervisorJob keeps one failed request from cancelling the scope, so later requests can
	 * still be launched.
	 */
	private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
	private val tag = "BeautyConfigAdapter"

	/** A send that throws or a payload that does not parse ends in onFailure, as a null one does. */
	private fun failed(callback: PbCallback<*>) = CoroutineExceptionHandler { _, e ->
		KLog.info(tag, "beauty config request error $e")
		callback.onFailure(FailureBody("get message failed"))
	}

	override fun getLiveBeautyConfig(
		req: Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigReq,
		callback: PbCallback<Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigResp>
	) {
		scope.launch(failed(callback)) {
			val result = HydraDelegate.pbServiceApi.sendRequest(
				"GetLiveBeautyConfigReq",
				2024,
				1,
				"0",
				MessageNano.toByteArray(req),
				true
			)
			KLog.info(tag, "getLiveBeautyConfig ${result}")
			// Only a non-null payload is parsed. A null one, or a send or parse error, goes to
			// onFailure with a fixed message.
			val arr = result.getValueOrNull() as ByteArray?
			if (arr != null) {
				val resp = Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigResp()
				MessageNano.mergeFrom(resp, arr)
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
		// Same flow as getLiveBeautyConfig; only the request name, the third send argument and the
		// response type differ.
		scope.launch(failed(callback)) {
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
				val resp = Lpfm2ClientLivebeautyconfig.SetLiveBeautyConfigResp()
				MessageNano.mergeFrom(resp, arr)
				callback.onSuccess(SuccessBody(resp))
			} else {
				callback.onFailure(FailureBody("get message failed"))
			}
		}
	}

}
