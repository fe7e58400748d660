/*
 * Uploads crash data, either as a raw stack with extra info or as a typed crash with an optional
 * thread id and attachment.
 */
package com.yy.mobile.crash

import com.yy.sdk.crashreport.CrashInfo

interface ICrashUpload {
    fun uploadStack(
        crashStack: String?,
        extendInfo: Map<String, String>
    )

    fun uploadCrash(
        type: CrashInfo.CrashType,
        crashStack: String?,
        threadId: Int?,
        attachFile: String?
    )
}
