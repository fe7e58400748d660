/*
 * One purchased product record inside UserBuyProductList, carrying product and resource ids, an
 * order id, and selection and expiry data.
 */
package com.yy.dorlania.ovogift.bean

import com.google.gson.annotations.SerializedName

class UserBuyProduct {
    @SerializedName("productId")
    var productId: Int = 0

    @SerializedName("resType")
    var resType: Int = 0

    @SerializedName("residList")
    var residList: List<Int>? = null

    @SerializedName("ovoOrderId")
    var ovoOrderId: String? = null

    @SerializedName("selectStatus")
    var selectStatus: Int = 0

    @SerializedName("canExpired")
    var canExpired: Int = 0

    /**
     * Nullable Long here, unlike the string expiredTime on OvoProductItem, so it is null when the
     * JSON omits it or sends null.
     */
    @SerializedName("expiredTime")
    var expiredTime: Long? = null
}
