/*
 * start subscribes to five notice types and keeps each notice instance, then queries the answer
 * mode on an IO coroutine scope. Notice callbacks either reach the listener or update isAuto. The
 * accept, reject and close calls each send one AppCallReq on that scope. destroy undoes start, and
 * the scope stays cancelled afterwards.
 */
package com.dorlania.rtc.repo

import com.duowan.basesdk.live.AuthToken
import com.duowan.basesdk.live.PcStatusChangeInfo
import com.google.protobuf.nano.InvalidProtocolBufferNanoException
import com.google.protobuf.nano.MessageNano
import com.yy.miaoyan.auth.domain.pb.nano.Auth
import com.yy.mobile.hydradelegate.init.HydraDelegate
import com.yy.mobile.hydradelegate.pb.Result
import com.yy.mobile.util.log.MLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The PC call over the Hydra channel (service 1020): the PC's call, status, data and mode notices go to
 * the listener, and the phone's answers (accept, reject, close) go to the PC as AppCallReq.
 */
class LiveRepository {

    companion object {
        private const val TAG = "LiveRepository"
        /**
         * This is the service id given to every subscribeNotify and sendRequest call in this
         * class.
         */
        private const val MAX = 1020

        /** PcCallNotice.kind: the PC invites, cancels the invitation, hangs up; 5 is the PC exiting. */
        const val PC_CALL_INVITE = 1
        const val PC_CALL_CANCEL = 2
        const val PC_CALL_CLOSE = 3
        /**
         * Kinds without a constant here, such as 4, match no branch of onPcCall and are ignored.
         */
        const val PC_CALL_EXIT = 5

        /** AppCallReq.code: the phone accepts, rejects, closes. */
        const val APP_CALL_ACCEPT = 1
        const val APP_CALL_REJECT = 2
        const val APP_CALL_CLOSE = 3

        /** StateSyncNotice.state 2: the PC logged out. */
        private const val PC_STATE_LOGOUT = 2
    }

    private var listener: ILiveEventListener? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * unregisterNotify takes the same instances that were passed to subscribeNotify, so they are
     * kept here until destroy.
     */
    private val notices = mutableListOf<MessageNano>()

    /** The answer mode set on the PC: auto answers without the phone's consent. */
    @Volatile
    var isAuto = false
        private set

    fun setListener(value: ILiveEventListener?) {
        listener = value
    }

    fun start() {
        val api = HydraDelegate.pbServiceApi
        val callNotice = Auth.PcCallNotice()
        api.subscribeNotify(MAX, Auth.PcCallNotice.CMD_ID, callNotice) { onPcCall(it) }
        val statusNotice = Auth.PcStatusChangeNotice()
        api.subscribeNotify(MAX, Auth.PcStatusChangeNotice.CMD_ID, statusNotice) {
            listener?.onPcStatusChanged(PcStatusChangeInfo(it.code))
        }
        val dataNotice = Auth.DataTransmissionNotice()
        api.subscribeNotify(MAX, Auth.DataTransmissionNotice.CMD_ID, dataNotice) {
            // Only code 1 passes true, and every other code passes false.
            listener?.onWxVisibilityChanged(it.code == 1)
        }
        val stateNotice = Auth.StateSyncNotice()
        api.subscribeNotify(MAX, Auth.StateSyncNotice.CMD_ID, stateNotice) {
            // Only state 2 reports a disconnect, and any other state, 0 included, reports
            // onPcConnected.
            if (it.state == PC_STATE_LOGOUT) listener?.onPcDisconnected() else listener?.onPcConnected()
        }
        val modeNotice = Auth.ModeSaveNotice()
        // isAuto becomes true only when mode equals Auth.MODE_1.
        api.subscribeNotify(MAX, Auth.ModeSaveNotice.CMD_ID, modeNotice) { isAuto = it.mode == Auth.MODE_1 }
        notices += listOf(callNotice, statusNotice, dataNotice, stateNotice, modeNotice)
        // The query runs after subscribing, so a ModeSaveNotice and the query reply may both write
        // isAuto, and whichever writes later wins.
        scope.launch { queryMode() }
    }

    private fun onPcCall(notice: Auth.PcCallNotice) {
        MLog.logInfo(TAG, "onPcCall kind: ${notice.kind}")
        when (notice.kind) {
            PC_CALL_INVITE -> listener?.showWxQrCode(notice.title, notice.body)
            // Cancel, close and exit all end in onPcDisconnected, and only an invite shows the QR
            // code with the notice's title and body.
            PC_CALL_CANCEL, PC_CALL_CLOSE, PC_CALL_EXIT -> listener?.onPcDisconnected()
        }
    }

    private suspend fun queryMode() {
        val result = HydraDelegate.pbServiceApi
            .sendRequest("queryMode", MAX, Auth.ModeQueryReq.CMD_ID, "0", MessageNano.toByteArray(Auth.ModeQueryReq()))
        if (result is Result.Success) {
            val rsp = MessageNano.mergeFrom(Auth.ModeQueryResp(), result.value)
            // A failed request or a nonzero code leaves isAuto unchanged, and the log line is
            // written either way.
            if (rsp.code == 0) isAuto = rsp.mode == Auth.MODE_1
        }
        MLog.logInfo(TAG, "queryMode isAuto: $isAuto, $result")
    }

    /**
     * Returns null when the request fails or the reply's code is nonzero, while a reply that
     * cannot be parsed throws instead. With code 0, the token and expireTime come back as an
     * AuthToken.
     */
    @Throws(InvalidProtocolBufferNanoException::class)
    suspend fun reqAuthToken(): AuthToken? {
        val req = Auth.AuthTokenReq()
        val result = HydraDelegate.pbServiceApi
            .sendRequest("reqAuthToken", MAX, Auth.AuthTokenReq.CMD_ID, "0", MessageNano.toByteArray(req))
        if (result !is Result.Success) {
            MLog.logInfo(TAG, "reqAuthToken fail: $result")
            return null
        }
        val rsp = MessageNano.mergeFrom(Auth.AuthTokenResp(), result.value)
        return if (rsp.code == 0) AuthToken(rsp.token, rsp.expireTime) else null
    }

    /**
     * The call is fire-and-forget: the caller returns at once and the outcome is only logged.
     */
    private fun answer(code: Int) {
        scope.launch {
            val req = Auth.AppCallReq().also { it.code = code }
            val result = HydraDelegate.pbServiceApi
                .sendRequest("appCall", MAX, Auth.AppCallReq.CMD_ID, "0", MessageNano.toByteArray(req))
            MLog.logInfo(TAG, "appCall $code: $result")
        }
    }

    fun acceptLive() = answer(APP_CALL_ACCEPT)

    fun rejectLive() = answer(APP_CALL_REJECT)

    fun closeLive() = answer(APP_CALL_CLOSE)

    fun destroy() {
        val api = HydraDelegate.pbServiceApi
        notices.forEach { api.unregisterNotify(it) }
        notices.clear()
        listener = null
        // This cancels any pending queryMode and answer requests. Because the list was cleared, a
        // second destroy unregisters nothing. A later start would subscribe again, but its
        // queryMode launch would not run.
        scope.cancel()
    }
}
