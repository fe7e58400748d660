/*
 * Encodes a preview call request holding the given code, sends it through HydraDelegate's pb
 * service API on the Default dispatcher, and reports whether it succeeded.
 */
package com.dorlania.campro

import com.google.protobuf.nano.MessageNano
import com.yy.miaoyan.auth.domain.pb.nano.Auth
import com.yy.mobile.hydradelegate.init.HydraDelegate
import com.yy.mobile.hydradelegate.pb.Result
import com.yy.mobile.util.log.MLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CamproPreviewRepository {
    companion object {
        private const val tag = "CamproPreviewRepository"
    }

    /**
     * The caller suspends while the send runs on the Default pool; the last expression of the
     * block is the Boolean result.
     */
    suspend fun notifyPc(typeVal:Int) = withContext(Dispatchers.Default) {
        val req = Auth.PreviewAppCallReq().also {
            it.code = typeVal
        }
        val result = HydraDelegate.pbServiceApi.sendRequest(
            "", 1020, 41, "0", MessageNano.toByteArray(req)
        )
        // Any result other than Result.Success gives false; the result is logged in both cases.
        if (result is Result.Success) {
            MLog.logInfo(tag, "notifyPc sucess: ${result.value}")
            true
        } else {
            MLog.logInfo(tag, "notifyPc fail: $result")
            false
        }
    }

}
