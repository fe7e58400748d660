/*
 * Request with the shared header and a list of resource types to query.
 */
package com.yy.dorlania.ovogift.bean

import com.google.gson.annotations.SerializedName

class OvoUserBuyListReq {
    @SerializedName("baseReq")
    var baseReq: OvoBaseReq? = null


    @SerializedName("resTypeList")
    var resTypeList: List<Int>? = null
}
