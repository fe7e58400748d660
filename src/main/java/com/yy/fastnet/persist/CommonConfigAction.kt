/*
 * Fetches the common configuration over the network through FNNetMgr, bound to the network id
 * given to init, which must run first or no request is sent. fetchConfig builds a POST to the
 * commonconfig path with the app and device parameters in the query string and sends it with a
 * fixed Host header. On success it may Base64-decode and XOR-unmask the body before handing it to
 * successCallBack. On failure it reports a fail code and retries once against a backup URL when a
 * backup IP is configured.
 */
package com.yy.fastnet.persist

import android.util.Base64

import com.google.gson.JsonObject
import com.yy.fastnet.persist.FNProxyOption.InitFinish
import com.yy.fastnet.persist.cellular.cellularNetwork

import tv.athena.klog.api.KLog

class CommonConfigAction : IConfigAction {
    private var mNetworkId: Long = -1
    private var mFNNetMgr: FNNetMgr? = null
    private var mUrlHost: String? = null

    override fun init(fnNetMgr: FNNetMgr?, networkId: Long) {
        mFNNetMgr = fnNetMgr
        mNetworkId = networkId
    }

    /**
     * Builds the address from the configured host only; fetchConfig sends to the urlHost it is
     * given instead.
     */
    override fun getUrl(): String {
        return "https://${FNProxyOption.fetchConfigHost}"
    }

    override fun fetchConfig(
        urlHost: String, appKey: String, appVer: String,
        sdkVer: String, hdid: String,
        onConfigFinished: ((code: Int) -> Unit)?,
        successCallBack: (String?) -> Unit
    ) {
        KLog.debug(TAG, "[fetchConfig] networkid:$mNetworkId $urlHost")

        val url =
            "$urlHost/commonconfig?appkey=$appKey&appver=$appVer&sdkver=$sdkVer&pt=android&hdid=$hdid"

        // The Host header always names the configured fetch host, so a retry sent to the backup
        // address carries the same Host value; the extra header is added only on a cellular
        // network.
        val headerHost = mutableMapOf<String, String>().apply {
            put("Host", FNProxyOption.fetchConfigHost)
            if (cellularNetwork(mNetworkId)) {
                put("fast-net-hs", hashCode().toString())
            }
        }.toMap()

        KLog.debug(TAG, "mFNNetMgr=${mFNNetMgr}")

        mFNNetMgr?.sendReq(
            url,
            60 * 1000, generateRequestParams(ver = 0), RequestMethod.POST, headerHost, true,
            mNetworkId,
            object : NetCallBack {
                override fun onSuccess(
                    headerFields: Map<String, List<String>>,
                    res: String
                ) {
                    // Only the last value of the encryption header decides; with the header absent
                    // isNeedDecrypt stays "0" and the body is used as is.
                    val headerEncrySize = headerFields[CONTAIN_SECRET_KEY]?.size ?: 0
                    var isNeedDecrypt = "0"
                    if (headerEncrySize > 0) {
                        isNeedDecrypt = headerFields[CONTAIN_SECRET_KEY]?.get(headerEncrySize - 1)
                            ?: "0"
                    }
                    KLog.debug(TAG, "[onSuccess] isNeedDecrypt:$isNeedDecrypt")
                    // A decoding or unmasking error turns the result into null, which is still
                    // passed to successCallBack, and the success code is reported either way; a
                    // body that decodes to zero bytes yields an empty string.
                    val result: String? = if (isNeedDecrypt == "1") {
                        runCatching {
                            xorEncryption(Base64.decode(res.toByteArray(), Base64.DEFAULT), SECRET_KEY)?.toString(
                                Charsets.UTF_8
                            ) ?: ""
                        }.getOrNull()
                    } else {
                        res
                    }
                    KLog.info(TAG, "[onSuccess] networkid:$mNetworkId, url=$url, res=$result")
                    if (FNProxyOption.isDev && result != null) {
                        printLongLog(result)
                    }
                    successCallBack.invoke(result)
                    onConfigFinished?.invoke(InitFinish.FETCH_CONFIG_SUCCESS.value)
                }

                override fun onFail(httpCode: Int, msg: String) {
                    KLog.info(
                        TAG,
                        "[onFail] networkid:$mNetworkId, url=$url, code=$httpCode, msg=$msg"
                    )
                    onConfigFinished?.invoke(InitFinish.FETCH_CONFIG_FAIL.value)
                    // The fail code is reported before the retry, so onConfigFinished can be
                    // called twice; the startsWith check stops recursion, since the retry's url
                    // begins with the backup URL and a second failure does not retry again.
                    if (!FNProxyOption.FN_FETCH_CONFIG_BACKUP_IP.isNullOrBlank() && !url.startsWith(
                            FNProxyOption.fetchConfigBackupUrl()
                        )
                    ) {
                        // 域名请求失败，使用ip地址备用请求
                        fetchConfig(
                            FNProxyOption.fetchConfigBackupUrl(),
                            appKey,
                            appVer,
                            sdkVer,
                            hdid,
                            onConfigFinished,
                            successCallBack
                        )
                    }
                }
            })
    }

    private fun generateRequestParams(ver: Int): String {
        return JsonObject().apply {
            addProperty("ver", ver)
        }.toString()
    }

    /**
     * Splits text into 1024-character chunks, one per log line; a 2500-character text logs 0–1024,
     * 1024–2048 and 2048–2500.
     */
    private fun printLongLog(text: String) {
        if (text.length > 1024) {
            var i = 0
            while (i < text.length) {
                if (i + 1024 < text.length) KLog.info(
                    TAG,
                    text.substring(i, i + 1024)
                ) else KLog.info(
                    TAG,
                    text.substring(i, text.length)
                )
                i += 1024
            }
        } else {
            KLog.info(TAG, text)
        }
    }

    /**
     * Modifies the given array in place and returns it; null or empty input returns null.
     */
    private fun xorEncryption(data: ByteArray?, key: Int): ByteArray? {
        if (data == null || data.isEmpty()) {
            return null
        }
        for (i in data.indices) {
            data[i] = (data[i].toInt() xor key).toByte()
        }
        return data
    }

    companion object {
        private const val TAG = "FastNet-fetchConf"
        private const val DEFAULT_VERSION = 0
        private const val DEFAULT_FETCH_TIME_OUT = 60 * 1000L
        private const val SECRET_KEY = 0x10
        private const val CONTAIN_SECRET_KEY = "fastnet-encryption"
    }
}
