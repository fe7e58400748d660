/*
 * UpdateHelper.checkUpdate calls checkUpdate with the check4update url, the RequestEntity it
 * built, and itself as updateProxy.
 */
package com.duowan.appupdatelib.listener

import com.duowan.appupdatelib.bean.RequestEntity

interface IUpdateChecker {
    fun checkUpdate(checkUrl: String, requestEntity: RequestEntity, updateProxy: IUpdateHelper)

    fun checkIsForceUpdate(checkUrl: String, requestEntity: RequestEntity, updateProxy: IUpdateHelper, listener: ICheckForceUpdate)
}
