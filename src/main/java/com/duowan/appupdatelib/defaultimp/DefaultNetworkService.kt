/*
 * Builds signed query URLs from a RequestEntity and sends them asynchronously through
 * UpdateManager's shared OkHttp client for three checks: update availability, forced update and a
 * market popup. Each check hands its outcome to the caller's INetWorkService.Callback on OkHttp's
 * callback thread, either as onResponse with a code and a string or as onError. The update check
 * also reports elapsed time, resolved server IPs and result fields to HiStat. downloadFile picks
 * one of three BaseDownload implementations and stores it in download, which cancelRequests later
 * cancels.
 */
package com.duowan.appupdatelib.defaultimp

import android.text.TextUtils
import com.duowan.appupdatelib.UpdateManager
import com.duowan.appupdatelib.bean.RequestEntity
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.download.BaseDownload
import com.duowan.appupdatelib.download.CommonDownload
import com.duowan.appupdatelib.download.ContinueDownload
import com.duowan.appupdatelib.download.MultiDownload
import com.duowan.appupdatelib.hiido.HiStat
import com.duowan.appupdatelib.hiido.Stage
import com.duowan.appupdatelib.listener.INetWorkService
import com.duowan.appupdatelib.logs.Logger
import com.duowan.appupdatelib.utils.AesUtils
import com.duowan.appupdatelib.utils.CommonPref
import com.duowan.appupdatelib.utils.CommonUtils
import com.yy.gslbsdk.HttpDnsService
import com.yy.hiidostatis.api.StatisContent
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.net.URI
import java.net.URLEncoder
import java.util.Calendar

/**
 * 默认的请求接口实现
 */
class DefaultNetworkService : INetWorkService {

    /**
     * The downloader created by the latest downloadFile call. It is null until then and replaced
     * on each call, so cancelRequests reaches only the most recent one.
     */
    var download: BaseDownload? = null

    /**
     * Always appends timestamp, sourceVersion, the sign n (built from appId, the same timestamp
     * string and appKey) and manual. Each optional field is then added as &name=value only when
     * non-empty. Values go in as they are, except hdId, which is AES-encrypted with yv=1 added,
     * and extraJson, which is URL-encoded. Example: url "base", sourceVersion 3, manual false and
     * no optional fields give base?timestamp=...&sourceVersion=3&n=...&manual=false.
     */
    private fun buildUpdateUrl(url: String, requestEntity: RequestEntity): String {
        val stringBuffer = StringBuffer(url)
        stringBuffer.append("?")
        val now = Calendar.getInstance()
        // One timestamp string is computed and reused for both the timestamp parameter and the
        // sign, so the two always match.
        val timestamp = CommonUtils.getDateFormat("yyyyMMddhhmmss").format(now.time)
        stringBuffer.append("timestamp=$timestamp&")
        stringBuffer.append("sourceVersion=${requestEntity.sourceVersion}&")
        stringBuffer.append("n=${CommonUtils.generateSign(requestEntity.appId, timestamp, requestEntity.appKey)}&")
        stringBuffer.append("manual=${requestEntity.manual}")
        if (!TextUtils.isEmpty(requestEntity.uid)) {
            stringBuffer.append("&uid=${requestEntity.uid}")
        }
        if (!TextUtils.isEmpty(requestEntity.hdId)) {
            stringBuffer.append("&y9=${AesUtils.encryptWithDefaultKey(requestEntity.hdId)}&yv=1")
        }
        if (!TextUtils.isEmpty(requestEntity.yyNo)) {
            stringBuffer.append("&yyno=${requestEntity.yyNo}")
        }
        if (!TextUtils.isEmpty(requestEntity.channel)) {
            stringBuffer.append("&channel=${requestEntity.channel}")
        }
        if (!TextUtils.isEmpty(requestEntity.ispType)) {
            stringBuffer.append("&ispType=${requestEntity.ispType}")
        }
        if (!TextUtils.isEmpty(requestEntity.netType)) {
            stringBuffer.append("&netType=${requestEntity.netType}")
        }
        if (!TextUtils.isEmpty(requestEntity.osVersion)) {
            stringBuffer.append("&osVersion=${requestEntity.osVersion}")
        }
        if (!TextUtils.isEmpty(requestEntity.country)) {
            stringBuffer.append("&country=${requestEntity.country}")
        }
        if (!TextUtils.isEmpty(requestEntity.flavor)) {
            stringBuffer.append("&flavor=${requestEntity.flavor}")
        }
        //补充额外的信息
        if (!TextUtils.isEmpty(requestEntity.extraJson)) {
            // extraJson is encoded because raw JSON braces, quotes or ampersands would otherwise
            // break the query string.
            stringBuffer.append("&extend=${URLEncoder.encode(requestEntity.extraJson, "UTF-8")}")
        }
        return stringBuffer.toString()
    }

    /**
     * Uses the same leading parameters as buildUpdateUrl but without manual and extend. hdId is
     * sent unencrypted as hdid, and the only optional extras are uid, hdid, channel, ispType,
     * netType and osVersion.
     */
    private fun buildMarketPopupUrl(url: String, requestEntity: RequestEntity): String {
        val stringBuffer = StringBuffer(url)
        stringBuffer.append("?")
        val now = Calendar.getInstance()
        val timestamp = CommonUtils.getDateFormat("yyyyMMddhhmmss").format(now.time)
        stringBuffer.append("timestamp=$timestamp&")
        stringBuffer.append("sourceVersion=${requestEntity.sourceVersion}&")
        stringBuffer.append("n=${CommonUtils.generateSign(requestEntity.appId, timestamp, requestEntity.appKey)}&")
        if (!TextUtils.isEmpty(requestEntity.uid)) {
            stringBuffer.append("&uid=${requestEntity.uid}")
        }
        if (!TextUtils.isEmpty(requestEntity.hdId)) {
            stringBuffer.append("&hdid=${requestEntity.hdId}")
        }
        if (!TextUtils.isEmpty(requestEntity.channel)) {
            stringBuffer.append("&channel=${requestEntity.channel}")
        }
        if (!TextUtils.isEmpty(requestEntity.ispType)) {
            stringBuffer.append("&ispType=${requestEntity.ispType}")
        }
        if (!TextUtils.isEmpty(requestEntity.netType)) {
            stringBuffer.append("&netType=${requestEntity.netType}")
        }
        if (!TextUtils.isEmpty(requestEntity.osVersion)) {
            stringBuffer.append("&osVersion=${requestEntity.osVersion}")
        }
        return stringBuffer.toString()
    }

    /**
     * 取消所有当前请求中的请求
     */
    override fun cancelRequests() {
        // Passes the downloader's current progress to cancel. Does nothing if downloadFile has not
        // been called yet.
        download?.let {
            it.cancel(it.progress.toLong())
        }
    }

    /**
     * 检查版本更新
     */
    override fun checkForUpdate(url: String, params: RequestEntity, callBack: INetWorkService.Callback) {
        // Issues a GET to the update URL. startTime is taken before enqueue so both callbacks can
        // report the request's elapsed milliseconds.
        val client = UpdateManager.okHttpClient
        val urlStr = buildUpdateUrl(url, params)
        val request = Request.Builder().url(urlStr).build()
        Logger.i(TAG, "checkForUpdate " + urlStr)
        val call = client.newCall(request)
        val startTime = System.currentTimeMillis()

        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Stat reporting is wrapped so that a failure in URI parsing or DNS resolution is
                // only logged, and onError below still reaches the caller.
                try {
                    val consume = System.currentTimeMillis() - startTime
                    val statisContent = StatisContent()
                    statisContent.put(HiStat.reqConsumeKey, consume)
                    val host = URI(urlStr).host
                    // The host is resolved through HttpDnsService to record the server IPs it maps
                    // to, joined by commas.
                    statisContent.put(HiStat.serverIpKey, HttpDnsService.getService().resolve(host, false).ips.joinToString(","))
                    statisContent.put(HiStat.stateKey, 0)
                    statisContent.put(HiStat.reasonKey, e.message)
                    statisContent.put(HiStat.stageKey, 0)
                    statisContent.put(HiStat.urlKey, urlStr)
                    HiStat.reportStat(statisContent)
                } catch (e: Exception) {
                    Logger.e(TAG, e)
                }
                callBack.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                val consume = System.currentTimeMillis() - startTime
                // A body read error is handled like a network failure: it goes through onFailure,
                // which reports the stat and calls onError, and then this method returns.
                val respStr = try { response.body()?.string() } catch (e: IOException) { onFailure(call, e); return }
                Logger.i(TAG, "code:" + response.code() + " response = " + respStr)
                if (response.code() == 200) {
                    // code stays 0 if the body is not JSON or lacks "code", so a 200 response with
                    // an unparsable non-empty body is still passed on as code 0.
                    var code = 0
                    try {
                        code = JSONObject(respStr).getInt("code")
                        if (code == 0) {
                            // The success stat needs data.ruleId and data.targetVersion. If either
                            // is missing, the exception skips the report, but the callback below
                            // still fires.
                            val jsonObj = JSONObject(respStr).getJSONObject("data")
                            val statisContent = StatisContent()
                            statisContent.put(HiStat.reqConsumeKey, consume)
                            statisContent.put(HiStat.stageKey, Stage.stageIdle)
                            statisContent.put(HiStat.urlKey, urlStr)
                            val host = URI(urlStr).host
                            statisContent.put(HiStat.stateKey, 1)
                            statisContent.put(HiStat.serverIpKey, HttpDnsService.getService().resolve(host, false).ips.joinToString(","))
                            statisContent.put(HiStat.ruleIdKey, jsonObj.getInt("ruleId"))
                            statisContent.put(HiStat.targetVerKey, jsonObj.getString("targetVersion"))
                            statisContent.put(HiStat.rspCodeKey, response.code())
                            HiStat.reportStat(statisContent)
                        } else {
                            val statisContent = StatisContent()
                            val host = URI(urlStr).host
                            statisContent.put(HiStat.serverIpKey, HttpDnsService.getService().resolve(host, false).ips.joinToString(","))
                            statisContent.put(HiStat.stateKey, 0)
                            statisContent.put(HiStat.rspCodeKey, response.code())
                            statisContent.put(HiStat.stageKey, Stage.stageIdle)
                            statisContent.put(HiStat.urlKey, urlStr)
                            // For a non-zero server code, the whole response body is recorded as
                            // the failure reason.
                            statisContent.put(HiStat.reasonKey, respStr)
                            HiStat.reportStat(statisContent)
                        }
                    } catch (e: Exception) {
                        Logger.e(TAG, "checkForUpdate ex:" + e.message)
                    }
                    // The raw body, not the parsed data, is handed to the caller. With a null or
                    // empty body at status 200, no callback is made at all.
                    if (!TextUtils.isEmpty(respStr)) {
                        callBack.onResponse(code, respStr!!)
                    }
                } else {
                    // Non-200 statuses pass the HTTP status itself as the code, e.g. 404 together
                    // with whatever body the server returned.
                    callBack.onResponse(response.code(), respStr!!)
                }
            }
        })
    }

    /**
     * Uses the same URL as checkForUpdate but reads data as a boolean and reports it as the string
     * "true" or "false". No stats are reported here.
     */
    override fun checkIsForceUpdate(url: String, params: RequestEntity, callback: INetWorkService.Callback) {
        val client = UpdateManager.okHttpClient
        val urlStr = buildUpdateUrl(url, params)
        val request = Request.Builder().url(urlStr).build()
        Logger.i(TAG, "checkIsForceUpdate " + urlStr)

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                var code = 0
                // orEmpty turns a missing body into an empty string, which then fails JSON parsing
                // and falls back to false.
                val respStr = try { response.body()?.string().orEmpty() } catch (e: IOException) { onFailure(call, e); return }
                Logger.i(TAG, "code:" + response.code() + " response = " + respStr)
                if (response.code() == 200) {
                    var isForceUpdate = false
                    try {
                        val jsonObj = JSONObject(respStr)
                        code = jsonObj.getInt("code")
                        if (code == 0) {
                            isForceUpdate = jsonObj.getBoolean("data")
                            // Returns early so the fallback callback below is not sent as well.
                            callback.onResponse(code, isForceUpdate.toString())
                            return
                        }
                    } catch (e: Exception) {
                        Logger.e(TAG, "checkIsForceUpdate ex:" + e.message)
                    }
                    // Reached when code is non-zero or parsing failed. For example, {"code":5}
                    // gives (5, "false"), and a non-JSON body gives (0, "false").
                    callback.onResponse(code, isForceUpdate.toString())
                } else {
                    // On a non-200 status, code is still 0 here, so the caller gets (0, "false")
                    // without the HTTP status.
                    callback.onResponse(code, false.toString())
                }
            }
        })
    }

    /**
     * 下载文件
     */
    override fun downloadFile(updateEntity: UpdateEntity, callback: DownloadService.FileDownloadListenerWrapper) {
        // threadCount above 1 takes precedence over isUseContinueDownload. For example,
        // threadCount 3 selects MultiDownload with 3 threads even if continue download is enabled.
        // Each branch calls reset on the new instance before storing it.
        if (UpdateManager.threadCount > 1) {
            download = MultiDownload(updateEntity, UpdateManager.threadCount, callback).apply { reset() }
        } else if (UpdateManager.isUseContinueDownload) {
            download = ContinueDownload(updateEntity, callback).apply { reset() }
        } else {
            download = CommonDownload(updateEntity, callback).apply { reset() }
        }
    }

    /**
     * Every outcome other than success ends in onError(null): network failure, non-200 status,
     * empty body, non-zero code or a parse error. The IOException is therefore never passed on to
     * the caller.
     */
    override fun checkMarketPopup(url: String, entity: RequestEntity, callBack: INetWorkService.Callback) {
        val client = UpdateManager.okHttpClient
        val urlStr = buildMarketPopupUrl(url, entity)
        val request = Request.Builder().url(urlStr).build()
        Logger.i(TAG, "checkMarketPopup " + urlStr)
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logger.i(TAG, "checkMarketPopup onFailure " + e.message)
                callBack.onError(null)
            }

            override fun onResponse(call: Call, response: Response) {
                val respStr = try { response.body()?.string() } catch (e: IOException) { onFailure(call, e); return }
                Logger.i(TAG, "checkMarketPopup code:" + response.code() + " response = " + respStr)
                if (response.code() == 200 && !TextUtils.isEmpty(respStr)) {
                    try {
                        val code = JSONObject(respStr).getInt("code")
                        if (code == 0) {
                            val jsonObj = JSONObject(respStr).getJSONObject("data")
                            val temp = jsonObj.getInt("duration")
                            val msg = jsonObj.getString("msg")
                            // duration is taken as hours and turned into an absolute millisecond
                            // time stored in CommonPref. Calling toLong before multiplying keeps
                            // the product in Long, e.g. 24 becomes now + 86,400,000.
                            CommonPref.getInstance().marketPopupTime = System.currentTimeMillis() + temp.toLong() * 3600 * 1000
                            callBack.onResponse(code, msg)
                            // Returns so the shared onError(null) below is skipped.
                            return
                        }
                    } catch (e: Exception) {
                        Logger.e(TAG, "checkMarketPopup ex:" + e.message)
                    }
                }
                callBack.onError(null)
            }
        })
    }

    companion object {
        /**
         * Log tag used by every Logger call in this class.
         */
        const val TAG = "DefaultNetworkService"
    }
}
