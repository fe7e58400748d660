/*
 * Gson-mapped result of a batch pay check, splitting per-product checkout outcomes into success
 * and fail lists.
 */
package com.yy.dorlania.ovogift.bean

import com.google.gson.annotations.SerializedName

class BatchPayCheckResult {
    @SerializedName("successList")
    var successList: List<UserCheckoutRet>? = null

    @SerializedName("failList")
    var failList: List<UserCheckoutRet>? = null
}
