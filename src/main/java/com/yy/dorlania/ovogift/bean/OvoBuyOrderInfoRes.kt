/*
 * Response extending BaseNetData<String> that adds a UserBuyProductList under newData and the
 * server time in milliseconds, which stays zero when absent.
 */
package com.yy.dorlania.ovogift.bean

import com.google.gson.annotations.SerializedName
import com.yy.mobile.http.BaseNetData

class OvoBuyOrderInfoRes : BaseNetData<String>() {
    @SerializedName("newData")
    var newData: UserBuyProductList? = null

    @SerializedName("serverTimeMills")
    var serverTimeMills: Long =  0
}
