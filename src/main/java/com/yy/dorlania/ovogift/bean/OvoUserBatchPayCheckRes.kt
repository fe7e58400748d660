/*
 * Batch pay check response extending BaseNetData<String>; newData splits the results into success
 * and fail lists, and extendMap carries extra string pairs.
 */
package com.yy.dorlania.ovogift.bean

import com.google.gson.annotations.SerializedName
import com.yy.mobile.http.BaseNetData

class OvoUserBatchPayCheckRes : BaseNetData<String>() {

    @SerializedName("newData")
    var newData: BatchPayCheckResult? = null

    @SerializedName("extendMap")
    var extendMap: Map<String, String>? = null

}
