/*
 * Gson-mapped product id and amount pair, sent as one entry of a batch pay check request.
 */
package com.yy.dorlania.ovogift.bean

import com.google.gson.annotations.SerializedName

class MiaoyanUserCheckoutEntity {
    @SerializedName("productId")
    var productId: Int? = null

    @SerializedName("amount")
    var amount: Int? = null
}
