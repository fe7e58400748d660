/*
 * Gson-mapped nickname record; when a key is missing from the JSON, that field keeps its initial
 * value, so the two counters stay -1.
 */
package com.yy.mobile.aimr.data

import com.google.gson.annotations.SerializedName

class NickInfo {
    @SerializedName("nick")
    var nick: String? = ""
    @SerializedName("nickAuditState")
    var nickAuditState: Int = -1
    @SerializedName("updateNickTimes")
    var updateNickTimes: Int = -1

    override fun toString(): String {
        return "NickInfo(nick=$nick, nickAuditState=$nickAuditState, updateNickTimes=$updateNickTimes)"
    }


}
