/*
 * Holds one shared host-to-IP map behind a singleton, and logs each update; HttpIpMapDns reads it
 * on every lookup, so a new map takes effect on the next resolution.
 */
package com.yy.mobile.http.ipmap

import com.yy.mobile.util.log.MLog

class HttpIpMapData private constructor() {
    companion object {
        const val TAG = "HttpIpMapData"
        val instance = SingletonHolder.holder
    }
    private var ipHttpMap: Map<String, String?>? = null

    fun getIpHttpMap(): Map<String, String?>? {
        return ipHttpMap
    }

    fun setIpHttpMap(ipHttpMap: Map<String, String?>?) {
        MLog.logInfo(TAG, "#setIpHttpMap ipHttpMap:$ipHttpMap")
        this.ipHttpMap = ipHttpMap
    }

    object SingletonHolder {
        val holder = HttpIpMapData()
    }
}
