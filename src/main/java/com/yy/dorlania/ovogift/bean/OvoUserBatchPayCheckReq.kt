/*
 * Batch pay check request carrying the shared header and one product id and amount entry per
 * product.
 */
package com.yy.dorlania.ovogift.bean

import com.google.gson.annotations.SerializedName

class OvoUserBatchPayCheckReq {

    @SerializedName("baseReq")
    var baseReq: OvoBaseReq? = null

    @SerializedName("products")
    var products: List<MiaoyanUserCheckoutEntity>? = null

}
