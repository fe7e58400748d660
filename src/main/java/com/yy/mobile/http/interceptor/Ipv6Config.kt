/*
 * Holds the hosts that need an IPv6 prefix: a built-in set plus hosts from a JSON config, which is
 * loaded from preferences when the object is first used and can be replaced through saveConfig.
 * Parsed hosts are only ever appended, so a later config cannot remove a host added earlier in the
 * process.
 */
package com.yy.mobile.http.interceptor

import android.text.TextUtils
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/**
 * Ipv6Config
 * 管理需要Ipv6前缀的host名单
 */
object Ipv6Config {
    private val LOG_TAG = "Ipv6Config"
    private val SP_KEY_CONFIG = "sp_key_ipv6_config"
    /**
     * Copy-on-write so isHostInList can read from request threads while parseConfig appends,
     * without locking.
     */
    private val hostList = CopyOnWriteArrayList<String>().apply {
        add("repo.example")
        add("download.example")
        add("fs1.cdn.example")
        add("livephoto.dl.example")
        add("fs1.dl.example")
        add("logo.example")
        add("social.dl.example")
        add("ms1.cdn.example")
        add("code.cdn.example")
        add("imlogo.dl.example")
        add("ms1.dl.example")
        add("music.dl.example")
        add("static.cdn.example")
    }

    init {
        val config = CommonPref.getInstance().getString(SP_KEY_CONFIG, "")
        parseConfig(config)
    }



    /**
     * Hosts are merged only when prefix_enable is 1 and prefix_hosts is an array; a parse error is
     * logged, and hosts merged before it stay in the list.
     */
    private fun parseConfig(config: String) {
        MLog.logInfo(LOG_TAG, "freshData config:$config")
        if (TextUtils.isEmpty(config)) {
            MLog.logInfo(LOG_TAG, "freshData config isEmpty,return!")
            return
        }
        try {
            val rootJsonObject = JSONObject(config)
            val prefixEnable = rootJsonObject.optInt("prefix_enable", 0)
            if (prefixEnable == 1) {
                val prefixHosts = rootJsonObject.optJSONArray("prefix_hosts")
                if (null != prefixHosts) {
                    val size = prefixHosts.length()
                    for (i in 0 until size) {
                        val host = prefixHosts.getString(i)
                        if (!hostList.contains(host)) {
                            MLog.logInfo(LOG_TAG, "freshData need ipv6-prefix host:$host")
                            hostList.add(prefixHosts.getString(i))
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            MLog.logErrorWithThrowable(LOG_TAG, "", e)
        }
    }

    fun isHostInList(host: String): Boolean {
        return hostList.contains(host)
    }

    /**
     * Empty input is ignored and leaves the stored config in place; otherwise the config is
     * persisted first and then merged into the live list.
     */
    fun saveConfig(config: String) {
        if (!TextUtils.isEmpty(config)) {
            CommonPref.getInstance().putString(SP_KEY_CONFIG, config)
            parseConfig(config)
        }
    }

}
