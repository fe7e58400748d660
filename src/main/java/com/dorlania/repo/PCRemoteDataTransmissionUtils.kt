/*
 * Sends a beauty-parameter change to the PC side as a protobuf request through the Hydra pb
 * service. changeBeautyParam wraps the value in a one-field JSON object and hands it with a fixed
 * code to notifyPc. notifyPc builds the DataTransmissionReq, sends it on the IO dispatcher, and
 * reduces the outcome to a Boolean.
 */
package com.dorlania.repo

import com.google.protobuf.nano.MessageNano
import com.yy.miaoyan.auth.domain.pb.nano.Auth
import com.yy.mobile.hydradelegate.init.HydraDelegate
import com.yy.mobile.hydradelegate.pb.Result
import com.yy.mobile.util.log.MLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object PCRemoteDataTransmissionUtils {
    private const val TAG = "PCRemoteDataTransmissionUtils"

    /**
     * withContext returns the value of the when, so the Boolean comes from the branch taken, and
     * the blocking send stays off the caller's thread.
     */
    private suspend fun notifyPc(typeVal: Int, dataVal: String) = withContext(Dispatchers.IO) {
        val reqDTO = Auth.DataTransmissionReq().apply {
            code = typeVal
            message = dataVal
        }
        // Any result that is not Result.Success gives false and is only logged, never thrown.
        when (val result = HydraDelegate.pbServiceApi.sendRequest(
            "",
            1020,
            31,
            "0",
            MessageNano.toByteArray(reqDTO)
        )) {
            is Result.Success -> {
                MLog.logInfo(TAG, "notifyPc sucess: ${result.value}")
                true
            }
            else -> {
                MLog.logInfo(TAG, "notifyPc fail: $result")
                false
            }
        }
    }

    suspend fun changeBeautyParam(beautyType: String): Boolean {
        val jsonRaw = JSONObject().apply {
            put("beautyParam", beautyType) // 美容参数类型
        }
        // For beautyType "natural" this yields {"beautyParam":"natural"}.
        val jsonStr = jsonRaw.toString()
        val flag = notifyPc(16, jsonStr)
        MLog.logInfo(TAG, "changeBeautyParam data: $jsonStr, success: $flag")
        return flag
    }

}
