/*
 * Response extending BaseNetData<String> with OvoProductItem entries in newData and the server
 * time in milliseconds, which stays zero if missing.
 */
package com.yy.dorlania.ovogift.bean

import com.google.gson.annotations.SerializedName
import com.yy.mobile.http.BaseNetData

class OvoUserBuyListRes : BaseNetData<String>() {

    @SerializedName("newData")
    var newData: List<OvoProductItem>? = null

    @SerializedName("serverTimeMills")
    var serverTimeMills: Long =  0
}
