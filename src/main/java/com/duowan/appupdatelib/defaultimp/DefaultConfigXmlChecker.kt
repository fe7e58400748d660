/*
 * Downloads an update config XML over HTTP and fills the given UpdateEntity from it, reporting the
 * outcome through the listener. checkConfigXml picks a URL with getConfigUrl(retryCount) and
 * enqueues an asynchronous OkHttp call. A network failure, an unreadable body or a non-200 status
 * goes to retryOrFail, which bumps retryCount and calls checkConfigXml again while retries remain,
 * else reports the last reason. A 200 body goes to parseConfigXml, which sets the target version,
 * hash and APK URL and calls onConfigParsed. retryCount lives on the instance and is only ever
 * incremented.
 */
package com.duowan.appupdatelib.defaultimp

import android.text.TextUtils

import com.duowan.appupdatelib.UpdateManager
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.listener.IConfigXmlChecker
import com.duowan.appupdatelib.logs.Logger

import java.io.IOException
import java.io.StringReader

import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

import org.w3c.dom.Element
import org.xml.sax.InputSource

class DefaultConfigXmlChecker : IConfigXmlChecker {
    companion object {
        const val TAG = "DefaultConfigXmlChecker"
    }

    /**
     * Index passed to getConfigUrl; it grows by one per retry and is capped by the size of
     * cdnList.
     */
    private var retryCount: Int = 0

    override fun checkConfigXml(updateEntity: UpdateEntity?, listener: IConfigXmlChecker.Listener) {
        if (updateEntity == null) {
            Logger.i(TAG, "updateEntity is null, return")
            listener.onError("checkConfigPathXml updateEntity is null, return")
            return
        }
        val configPath = updateEntity.getConfigUrl(retryCount)
        // A missing URL reports an error at once without going through the retry path.
        if (configPath.isNullOrEmpty()) {
            Logger.w(TAG, "configPath is empty!")
            listener.onError("checkConfigPathXml configPath is empty!")
            return
        } else {
            val okHttpClient = UpdateManager.okHttpClient

            val request = Request.Builder().url(configPath).build()
            Logger.i(TAG, "request:$request")
            // OkHttp runs these callbacks on its own background thread, so the listener is called
            // off the main thread.
            okHttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    retryOrFail(updateEntity, listener, "checkConfigPathXml onFailure $e")
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.code() == 200) {
                        // A failed body read is routed through onFailure so it takes the same
                        // retry path as a network error.
                        val xmlString = try { response.body()?.string() } catch (e: IOException) { onFailure(call, e); return }
                        parseConfigXml(xmlString, updateEntity, listener)
                        return
                    }
                    // The unread response is closed before retrying so its connection is released.
                    response.close()
                    retryOrFail(updateEntity, listener, "checkConfigPathXml response code is not 200 req:${request.url()}")
                }
            })
        }
    }

    /**
     * Returns the piece after the first '}', e.g. "{md5}abc" splits to ["{md5","abc"] and gives
     * "abc"; "abc" or "x}" give one piece and return "", and "a}b}c" returns only "b".
     */
    private fun extractHash(apkHash: String) : String {
        // 按 '}' 分割，并去掉末尾的空段
        val lastIndex = apkHash.split("\\}".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        // 如果找到 '}' 字符，则截取它之后的部分
        if (lastIndex.size > 1) {
            return lastIndex[1] // 跳过 '}' 本身
        }
        return ""
    }

    private fun parseConfigXml(
        xml: String?,
        updateEntity: UpdateEntity,
        listener: IConfigXmlChecker.Listener
    ) {
        // An empty or null body is reported as an error without retrying.
        if (TextUtils.isEmpty(xml)) {
            listener.onError("checkConfigPathXml response is empty")
            return
        }
        val factory = DocumentBuilderFactory.newInstance()
        try {
            // 禁止 DOCTYPE，防止外部实体注入
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
        } catch (e: ParserConfigurationException) {
            // 部分平台的解析器不支持该特性
        }
        try {
            val builder = factory.newDocumentBuilder()
            val document = builder.parse(InputSource(StringReader(xml)))
            val rootElement = document.documentElement
            val ver = rootElement.getAttribute("version")
            Logger.i(TAG, "xml parse ver = $ver")
            // The version is stored before the apk check, so it stays set even when the apk node
            // is missing and an error is reported.
            updateEntity.targetVer = ver
            val appsList = rootElement.getElementsByTagName("apk")
            if (appsList.length > 0) {
                // Only the first apk element is read; any later ones are ignored.
                val appElement = appsList.item(0) as Element
                val url = appElement.getAttribute("url")
                val apkHash = appElement.getAttribute("hash").toString()
                updateEntity.md5 = extractHash(apkHash)
                updateEntity.apkUrl = url.toString()
                Logger.i(TAG, "xml parse apk_url = $url, apk_hash =$apkHash")
                listener.onConfigParsed(updateEntity)
            } else {
                Logger.w(TAG, "xml parse apk node is null")
                listener.onError("checkConfigPathXml xml parse apk node is null")
            }
        } catch (e: Exception) {
            Logger.e(TAG, "", e)
            listener.onError("checkConfigPathXml xml parse exception $e")
        }
    }

    private fun retryOrFail(updateEntity: UpdateEntity, listener: IConfigXmlChecker.Listener, reason: String) {
        // With two CDN entries, attempts run at retryCount 0, 1 and 2, and the third failure is
        // reported; a null cdnList allows no retry.
        val retryTimes = updateEntity.cdnList?.size ?: 0
        Logger.w(TAG, "retry witchServer:$retryCount retryTimes:$retryTimes")
        if (retryCount < retryTimes) {
            retryCount++
            checkConfigXml(updateEntity, listener)
        } else {
            listener.onError(reason)
        }
    }
}
