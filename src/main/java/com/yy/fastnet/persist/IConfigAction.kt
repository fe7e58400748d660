/*
 * Config-fetch contract: init takes a manager and a network id; fetchConfig targets a host and
 * reports through an Int callback and a String callback.
 */
package com.yy.fastnet.persist

interface IConfigAction {
    fun init(m: FNNetMgr?, networkId: Long)

    fun fetchConfig(
        urlHost: String,
        appKey: String = "",
        appVer: String = "",
        sdkVer: String = "",
        hdid: String = "",
        onConfigFinished: ((Int) -> Unit)?,
        successCallBack: ((String) -> Unit)
    )

    val url: String
}
