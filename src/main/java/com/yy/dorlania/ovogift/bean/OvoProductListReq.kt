/*
 * Paged product list request with the shared header; without overrides it asks for resource type
 * 1, page 1, fifty items per page.
 */
package com.yy.dorlania.ovogift.bean

import com.google.gson.annotations.SerializedName

class OvoProductListReq {

    @SerializedName("baseReq")
    var baseReq: OvoBaseReq? = null

    @SerializedName("resType")
    var resType = 1 // 资源类型

    @SerializedName("pageNo")
    var pageNo = 1

    @SerializedName("pageSize")
    var pageSize = 50

}
