/*
 * Single static entry point for crash uploads that forwards each call to the ICrashUpload most
 * recently passed to setDelegate.
 */
package com.yy.mobile.crash

import com.yy.sdk.crashreport.CrashInfo

object CrashUploadProxy : ICrashUpload {
    private val TAG = "CrashUploadProxy"

    /**
     * Null until setDelegate runs, and until then both upload calls do nothing.
     */
    private var delegate: ICrashUpload? = null

    @JvmStatic
    fun setDelegate(pCrashUpload: ICrashUpload) {
        delegate = pCrashUpload
    }

    override fun uploadStack(crashStack: String?, extendInfo: Map<String, String>) {
        delegate?.uploadStack(crashStack, extendInfo)
    }

    override fun uploadCrash(
        type: CrashInfo.CrashType,
        crashStack: String?,
        threadId: Int?,
        attachFile: String?
    ) {
        delegate?.uploadCrash(type, crashStack, threadId, attachFile)
    }

}
