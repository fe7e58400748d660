/*
 * Declares the contract for protobuf traffic over Hydra, routed by the max and min route IDs.
 * requestPB serializes a typed request and returns a Result holding a response object created by
 * newRes, so callers need not build one first. sendRequest and sendRetryRequest pass raw bytes in
 * and out. The subscribe methods register a callback for a notify type: subscribeRawNotify hands
 * over undecoded bytes, and the other two hand over a Notify object. unregisterNotify takes that
 * same notify object to stop delivery.
 */
package com.yy.mobile.hydradelegate.action

import com.google.protobuf.nano.MessageNano
import com.yy.mobile.hydradelegate.pb.Result

interface IPbServiceApi {
    /**
     * 请求PB
     * @param req               请求PB对象
     * @param functionName      请求functionName
     * @param max               服务器默认组，一级路由ID
     * @param min               服务器默认组，二级路由ID
     * @param sid               用于区分路由到服务器侧的子路由，默认0
     * @param isNeedRetry       是否需要重试，默认需要
     * @param newRes            具体res，在内部new,减少外部的初始化代码
     */
    suspend fun <Req : MessageNano, Res : MessageNano>  requestPB(
        req: Req,
        functionName: String,
        max: Int,
        min: Int,
        sid: String = "0",
        isNeedRetry: Boolean = true,
        newRes: () -> Res,
    ): Result<Res>

    /**
     * 请求PB，透传数据
     */
    suspend fun sendRequest(
        functionName: String,
        max: Int,
        min: Int,
        sid: String,
        reqBytes: ByteArray,
        isNeedRetry: Boolean = true
    ): Result<ByteArray>

    /**
     * 订阅通知
     */
    fun <Notify : MessageNano> subscribeServerNotify(
        serverType: Int,
        max: Int,
        min: Int,
        notify: Notify,
        receiver: (Notify) -> Unit
    )

    /**
     * 订阅PB Raw
     */
    fun <Notify : MessageNano> subscribeRawNotify(
        max: Int,
        min: Int,
        notify: Notify,
        receiver: (ByteArray) -> Unit
    )

    /**
     * 订阅PB，短输出
     */
    fun <Notify : MessageNano> subscribeNotify(
        max: Int,
        min: Int,
        notify: Notify, receiver: (Notify) -> Unit
    )

    /**
     * 取消订阅
     */
    fun <Notify : MessageNano> unregisterNotify(notify: Notify)

    fun reset()

    /**
     * Byte-passing variant of sendRequest that takes an explicit retryCount and intervalMills
     * instead of the isNeedRetry flag; neither has a default, so every caller must pass both.
     */
    suspend fun sendRetryRequest(
        functionName: String,
        max: Int,
        min: Int,
        sid: String,
        reqBytes: ByteArray,
        retryCount: Int,
        intervalMills: Long
    ): Result<ByteArray>
}
