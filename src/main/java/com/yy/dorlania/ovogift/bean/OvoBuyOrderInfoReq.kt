/*
 * Gson request body carrying the shared OvoBaseReq header plus a list of product ids and a list of
 * resource types.
 */
package com.yy.dorlania.ovogift.bean

import com.google.gson.annotations.SerializedName

class OvoBuyOrderInfoReq {
    @SerializedName("baseReq")
    var baseReq: OvoBaseReq? = null

    @SerializedName("productIds")
    var productIds: List<Int>? = null

    @SerializedName("resTypeList")
    var resTypeList: List<Int>? = null
}
