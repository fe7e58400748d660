/*
 * Gson-mapped holder for the nickname update count, left at -1 when the JSON omits it.
 */
package com.yy.mobile.aimr.data

import com.google.gson.annotations.SerializedName

class UpdateNick {
    @SerializedName("updateNickTimes")
    var updateNickTimes: Int = -1

    override fun toString(): String {
        return "UpdateNick(updateNickTimes=$updateNickTimes)"
    }

}
