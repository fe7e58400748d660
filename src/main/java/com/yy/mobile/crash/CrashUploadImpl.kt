/*
 * Sends crash data straight to CrashSdk, and as an ICrashUpload it can be handed to
 * CrashUploadProxy.setDelegate.
 */
package com.yy.mobile.crash

import com.yy.sdk.crashreport.CrashInfo

class CrashUploadImpl : ICrashUpload {

    override fun uploadStack(crashStack: String?, extendInfo: Map<String, String>) {
        CrashSdk.reportCrashWithExtInfo(crashStack, extendInfo)
    }

    override fun uploadCrash(
        type: CrashInfo.CrashType,
        crashStack: String?,
        threadId: Int?,
        attachFile: String?
    ) {
        // A null threadId is reported as 0.
        CrashSdk.reportCustomCrash(type, crashStack, threadId ?: 0, attachFile)
    }

}
