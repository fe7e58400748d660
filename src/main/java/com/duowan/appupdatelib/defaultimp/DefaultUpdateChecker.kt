/*
 * Checks for an update via the helper's network service and routes the reply by code. Code 0 is
 * parsed by the helper and passed through the config XML checker. If that check succeeds, the
 * helper installs the update; if it fails, the helper moves on to the next step. 404 and other
 * codes go to the helper's handleError; only non-404 codes are reported as failures. A separate
 * force-update query sends a Boolean to its listener on the main thread. Failure reports here use
 * codes 1 to 4, one for each stage: network error, non-zero code, parse failure and config check
 * failure.
 */
package com.duowan.appupdatelib.defaultimp

import com.duowan.appupdatelib.bean.RequestEntity
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.listener.ICheckForceUpdate
import com.duowan.appupdatelib.listener.IConfigXmlChecker
import com.duowan.appupdatelib.listener.INetWorkService
import com.duowan.appupdatelib.listener.IUpdateChecker
import com.duowan.appupdatelib.listener.IUpdateHelper
import com.duowan.appupdatelib.logs.Logger
import com.duowan.appupdatelib.utils.CommonUtils
import com.duowan.appupdatelib.utils.ResultReport

class DefaultUpdateChecker : IUpdateChecker {
    companion object {
        const val logTag = "DefaultUpdateChecker"
    }

    /**
     * A single checker instance is created with this object and is reused for every parsed result.
     */
    private val configXmlChecker: IConfigXmlChecker = DefaultConfigXmlChecker()

    override fun checkUpdate(checkUrl: String, requestEntity: RequestEntity, updateProxy: IUpdateHelper) {
        // Because of the safe call, a helper without a network service skips the request entirely,
        // so no callback, report or release follows.
        updateProxy.netWorkService?.checkForUpdate(checkUrl, requestEntity, object : INetWorkService.Callback {
            override fun onError(e: Throwable?) {
                ResultReport.reportFailure(1, "checkVersion onError e:" + e?.message)
                updateProxy.release()
                // The same helper is passed back as its own next helper, the same step taken when
                // the config check fails.
                updateProxy.setNextHelper(updateProxy)
                Logger.i(logTag, "check error " + e?.message)
            }

            override fun onResponse(code: Int, result: String) {
                when (code) {
                    0 -> {
                        ResultReport.reportUpdateCheck()
                        // The check is reported as done before parsing, so a result that later
                        // fails to parse is counted both as a check and as a failure.
                        processCheckResult(result, updateProxy)
                    }
                    // 404 is handled without a failure report
                    404 -> {
                        updateProxy.handleError(code)
                    }
                    else -> {
                        ResultReport.reportFailure(2, "checkVersion return code is $code")
                        updateProxy.handleError(code)
                    }
                }
            }
        })
    }

    override fun checkIsForceUpdate(checkUrl: String, requestEntity: RequestEntity, updateProxy: IUpdateHelper, listener: ICheckForceUpdate) {
        updateProxy.netWorkService?.checkIsForceUpdate(checkUrl, requestEntity, object : INetWorkService.Callback {
            override fun onError(e: Throwable?) {
                // A network error counts as "not forced".
                CommonUtils.runOnMainThread { listener.onForceUpdateChecked(false) }
                Logger.i(logTag, "checkIsForceUpdate check error " + e?.message)
            }

            override fun onResponse(code: Int, result: String) {
                // The code is not checked, and toBoolean is true only for "true" in any case; a
                // body such as "1" or "yes" gives false.
                CommonUtils.runOnMainThread { listener.onForceUpdateChecked(result.toBoolean()) }
            }
        })
    }

    private fun processCheckResult(result: String, updateProxy: IUpdateHelper) {
        // The pair's first value is the parsed entity or null; its second value is the text
        // reported with failure code 3.
        val pair = updateProxy.parseUpdateJson(result)
        if (pair.first == null) {
            ResultReport.reportFailure(3, pair.second)
            // This path only reports and returns; unlike the other failure paths, it does not call
            // release or setNextHelper.
            return
        }

        pair.first?.let {
            configXmlChecker.checkConfigXml(it, object : IConfigXmlChecker.Listener {
                override fun onConfigParsed(updateEntity: UpdateEntity) {
                    Logger.i(logTag, " processCheckResult onSuccess")
                    // Release runs before installUpdate, which receives the entity and the same
                    // helper.
                    updateProxy.release()
                    updateProxy.installUpdate(updateEntity, updateProxy)
                }

                override fun onError(reason: String) {
                    ResultReport.reportFailure(4, reason)
                    Logger.w(logTag, " processCheckResult onError")
                    updateProxy.release()
                    updateProxy.setNextHelper(updateProxy)
                }
            })
        }
    }
}
