/*
 * Wrapper for the purchased products list that OvoBuyOrderInfoRes returns under newData.
 */
package com.yy.dorlania.ovogift.bean

import com.google.gson.annotations.SerializedName

class UserBuyProductList {
    @SerializedName("userBuyProductList")
    var userBuyProductList: List<UserBuyProduct>? = null
}
