package com.duowan.appupdatelib.listener

import com.duowan.appupdatelib.bean.UpdateEntity

/**
 * Reads the package's config XML (version, url, hash) from the CDN.
 */
interface IConfigXmlChecker {
    fun checkConfigXml(updateEntity: UpdateEntity?, listener: Listener)

    interface Listener {
        fun onConfigParsed(updateEntity: UpdateEntity)

        fun onError(reason: String)
    }
}
