/*
 * One product as the product list and user buy list responses return it, with price, ownership,
 * selection and expiry fields mapped by Gson, plus a client-side purchase count that is never
 * serialized from the payload.
 */
package com.yy.dorlania.ovogift.bean

import com.google.gson.annotations.SerializedName

class OvoProductItem {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("residList")
    var residList: List<Int>? = null

    @SerializedName("actualPrice")
    var actualPrice: Int = 0

    @SerializedName("alreadyBuy")
    var alreadyBuy: Boolean = false

    @SerializedName("selectStatus")
    var selectStatus: Int = 0

    @SerializedName("canExpired")
    var canExpired: Int = 0

    @SerializedName("days")
    var days: Int = 0

    // Local-only field, not part of the serialized payload
    var buyCount: Int = 0

    @SerializedName("name")
    var name: String? = ""

    @SerializedName("mainPic")
    var mainPic: String? = ""

    @SerializedName("beautyData")
    var beautyData: String? = ""

    /**
     * Kept as a string here, while UserBuyProduct maps its expiredTime as a nullable Long.
     */
    @SerializedName("expiredTime")
    var expiredTime: String? = ""

}
