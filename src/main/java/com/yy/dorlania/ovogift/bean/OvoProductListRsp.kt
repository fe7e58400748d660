/*
 * Product list response extending BaseNetData<String>, with the items in newData and extra string
 * pairs in extendMap.
 */
package com.yy.dorlania.ovogift.bean

import com.google.gson.annotations.SerializedName
import com.yy.mobile.http.BaseNetData

class OvoProductListRsp : BaseNetData<String>() {

    @SerializedName("newData")
    var newData: List<OvoProductItem>? = null

    @SerializedName("extendMap")
    var extendMap: Map<String, String>? = null

}
