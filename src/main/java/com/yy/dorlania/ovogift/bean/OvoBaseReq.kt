/*
 * Common request header, nested as baseReq in the request beans here; the defaults apply unless a
 * caller overwrites them.
 */
package com.yy.dorlania.ovogift.bean

import android.os.Process
import com.google.gson.annotations.SerializedName

class OvoBaseReq {
    @SerializedName("hdid")
    var hdid: String? = ""

    /**
     * Filled at construction with the current process id from android.os.Process, as a decimal
     * string.
     */
    @SerializedName("processId")
    var processId: String? = "${Process.myPid()}"

    @SerializedName("os")
    var os = 2

    @SerializedName("version")
    var version: String? = "0.0.0"
}
