/*
 * Builds and sends the three encrypted OVO requests: product list, the user's purchased items and
 * batch checkout. Each public fetch builds fresh headers and a fresh OvoBaseReq, so login state,
 * uid and trace id reflect the moment of the call. The fetch then posts to serverBaseUrl plus a
 * path through RequestManager.postEncoded, returning a Single. Request bodies are serialized to
 * JSON and encrypted with YYCrytoCoreManager. In each response, the outer JSON is plain, but its
 * data field is an encrypted string. The matching decode step decrypts that string and parses it
 * into newData.
 */
package com.yy.dorlania.ovogift

import com.yy.dorlania.ovogift.bean.BatchPayCheckResult
import com.yy.dorlania.ovogift.bean.MiaoyanUserCheckoutEntity
import com.yy.dorlania.ovogift.bean.OvoBaseReq
import com.yy.dorlania.ovogift.bean.OvoBuyOrderInfoReq
import com.yy.dorlania.ovogift.bean.OvoBuyOrderInfoRes
import com.yy.dorlania.ovogift.bean.OvoProductItem
import com.yy.dorlania.ovogift.bean.OvoProductListReq
import com.yy.dorlania.ovogift.bean.OvoProductListRsp
import com.yy.dorlania.ovogift.bean.OvoUserBatchPayCheckReq
import com.yy.dorlania.ovogift.bean.OvoUserBatchPayCheckRes
import com.yy.dorlania.ovogift.bean.UserBuyProductList
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.framework.busscrypt.YYCrytoCoreManager
import com.yy.mobile.http.manager.RequestManager
import com.yy.mobile.http.traceid.TraceIdFetch
import com.yy.mobile.util.MiscUtils
import com.yy.mobile.util.VersionUtil
import com.yy.mobile.util.domain.DomainFactory
import com.yy.mobile.util.json.JsonParser
import com.yy.mobile.util.log.MLog
import com.garvato.core.utils.CommonParamUtil
import io.reactivex.Single

object OvoDataRepo {

    const val LOG_TAG = "OvoDataRepo"

    /**
     * Read once when the object is initialized: the first URL in the OVO_SDK domain config. An
     * empty list makes initialization throw.
     */
    private val serverBaseUrl: String =
        (DomainFactory.getDomainConfig(DomainFactory.ServerIdentifier.OVO_SDK).first as List<String>)[0]

    /** 请求头：hostname + traceid + uid + version + encKeyType */
    private fun buildHeaders(): Map<String, String> {
        // A trace id is created first, but an installed traceIdGenerator on RequestManager
        // replaces it.
        var traceId = TraceIdFetch.createTraceId()
        if (RequestManager.getInstance().traceIdGenerator != null) {
            traceId = RequestManager.getInstance().traceIdGenerator.getTraceId()
        }
        val version = VersionUtil.getVersionName(BasicConfig.getInstance().appContext)
        val headers = hashMapOf(
            "hostname" to "miaoyan_yy",
            "traceid" to traceId,
        )
        // The uid header is sent even when logged out, with whatever getLoggedUid returns then.
        headers["uid"] = LoginUtil.getLoggedUid().toString()
        headers["version"] = version
        // encKeyType is "1" when logged in and "2" otherwise.
        headers["encKeyType"] = if (LoginUtil.isLoggedIn()) "1" else "2"
        return headers
    }

    /** 公共请求参数：hdid + version */
    private fun buildBaseRequest(): OvoBaseReq {
        val version = VersionUtil.getVersionName(BasicConfig.getInstance().appContext)
        val req = OvoBaseReq()
        req.hdid = MiscUtils.getHdid()
        req.version = version
        return req
    }

    // ========== /product/list ==========

    private fun serializeProductListRequest(requestBody: OvoProductListReq): String {
        // Object to JSON, then encrypted; the resulting string is the body handed to postEncoded
        // through the lambda below.
        return YYCrytoCoreManager.encrypt(JsonParser.toJson(requestBody))
    }

    /**
     * newData is filled only when the response reports success and data is non-null; in that case
     * data is decrypted and parsed as a list of OvoProductItem. Otherwise newData is left as the
     * bean leaves it, and only a debug line is logged.
     */
    private fun decodeProductList(s: String): OvoProductListRsp {
        val apiRsp = JsonParser.fromJsonString(s, OvoProductListRsp::class.java)
        val code = apiRsp?.code
        val msg = apiRsp?.message
        MLog.logInfo(LOG_TAG, "fetchOvoGoodsPriceList code=$code msg=$msg")
        if (apiRsp.isSuccess() && apiRsp.data != null) {
            apiRsp.newData = JsonParser.parseListFromString(
                YYCrytoCoreManager.decrypt(apiRsp.data as String?),
                OvoProductItem::class.java
            )
        } else {
            MLog.logDebugMessage(LOG_TAG, "noNeed to decodeData data ${apiRsp.data}")
        }
        return apiRsp
    }

    /**
     * Example: OvoVipEffectManager calls this with (0, 1, 1000), asking for resType 0, page 1, up
     * to 1000 items.
     */
    fun fetchProductList(resType: Int, pageNo: Int, pageSize: Int): Single<OvoProductListRsp> {
        val headers = buildHeaders()
        val extraParam = CommonParamUtil.buildCommonParams()
        val requestBody = OvoProductListReq()
        requestBody.baseReq = buildBaseRequest()
        requestBody.resType = resType
        requestBody.pageNo = pageNo
        requestBody.pageSize = pageSize

        val url = "$serverBaseUrl/product/list"

        return RequestManager.getInstance().postEncoded(
                url,
                { requestBody.let { serializeProductListRequest(it) } },
                extraParam,
                headers
            ) { s: String -> decodeProductList(s) }
    }

    // ========== /product/selectUserBuyList ==========

    private fun serializeBuyOrderInfoRequest(requestBody: OvoBuyOrderInfoReq): String {
        return YYCrytoCoreManager.encrypt(JsonParser.toJson(requestBody))
    }

    /**
     * Follows the same rule as decodeProductList, but the decrypted data is parsed as one
     * UserBuyProductList object rather than a list.
     */
    private fun decodeBuyOrderInfo(s: String): OvoBuyOrderInfoRes {
        val apiRsp = JsonParser.fromJsonString(s, OvoBuyOrderInfoRes::class.java)
        val code = apiRsp?.code
        val msg = apiRsp?.message
        MLog.logInfo(LOG_TAG, "fetchOvoGoodsPriceList code=$code msg=$msg")
        if (apiRsp.isSuccess() && apiRsp.data != null) {
            apiRsp.newData = JsonParser.fromJsonString(
                YYCrytoCoreManager.decrypt(apiRsp.data as String?),
                UserBuyProductList::class.java
            )
        } else {
            MLog.logDebugMessage(LOG_TAG, "noNeed to decodeData data ${apiRsp.data}")
        }
        return apiRsp
    }

    /**
     * listId defaults to null, which sets productIds to null; the manager passes typeList [0] and
     * no ids.
     */
    fun fetchBuyOrderInfo(typeList: List<Int>, listId: List<Int>? = null): Single<OvoBuyOrderInfoRes> {
        val headers = buildHeaders()
        val extraParam = CommonParamUtil.buildCommonParams()
        val requestBody = OvoBuyOrderInfoReq()
        requestBody.baseReq = buildBaseRequest()
        requestBody.productIds = listId
        requestBody.resTypeList = typeList

        val url = "$serverBaseUrl/product/selectUserBuyList"
        return RequestManager.getInstance().postEncoded(
            url,
            { requestBody.let { serializeBuyOrderInfoRequest(it) } },
            extraParam,
            headers
        ) { s: String -> decodeBuyOrderInfo(s) }
    }

    // ========== /pay/batchCheckout ==========

    private fun serializeBatchPayCheckRequest(requestBody: OvoUserBatchPayCheckReq): String {
        return YYCrytoCoreManager.encrypt(JsonParser.toJson(requestBody))
    }

    /**
     * Unlike the other decoders, this does not check isSuccess and logs nothing; any non-null data
     * is decrypted into a BatchPayCheckResult.
     */
    private fun decodeBatchPayCheck(s: String): OvoUserBatchPayCheckRes {
        val checkRes = JsonParser.fromJsonString(s, OvoUserBatchPayCheckRes::class.java)
        if (checkRes.data != null) {
            checkRes.newData = JsonParser.fromJsonString(
                YYCrytoCoreManager.decrypt(checkRes.data as String?),
                BatchPayCheckResult::class.java
            )
        }
        return checkRes
    }

    fun userBatchPay(list: List<MiaoyanUserCheckoutEntity>): Single<OvoUserBatchPayCheckRes> {
        val headers = buildHeaders()
        val extraParam = CommonParamUtil.buildCommonParams()
        val requestBody = OvoUserBatchPayCheckReq()
        requestBody.baseReq = buildBaseRequest()
        // The checkout entities are placed on the request as given; see
        // OvoVipEffectManager.buildCheckoutEntityById for how they are built.
        requestBody.products = list

        val url = "$serverBaseUrl/pay/batchCheckout"
        return RequestManager.getInstance().postEncoded(
            url,
            { requestBody.let { serializeBatchPayCheckRequest(it) } },
            extraParam,
            headers
        ) { s: String -> decodeBatchPayCheck(s) }
    }
}
