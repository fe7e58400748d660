/*
 * Per-product checkout outcome in a batch pay check, holding the product id and a business
 * checkout id; code stays -1 when the JSON omits it.
 */
package com.yy.dorlania.ovogift.bean

import com.google.gson.annotations.SerializedName

class UserCheckoutRet {
    @SerializedName("bizCheckoutId")
    var bizCheckoutId: String? = null

    @SerializedName("productId")
    var productId: Int =0

    // 商品下单错误码
    @SerializedName("code")
    var code: Int? = -1

}
