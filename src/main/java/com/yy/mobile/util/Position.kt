/*
 * Location data kept intact by @Keep during shrinking; isMainland is true only when oversea is
 * exactly 1, so null counts as false.
 */
package com.yy.mobile.util

import androidx.annotation.Keep

@Keep
data class Position(
        //是否是大陆地区
        val oversea: Int? = null,
        //国家的名称
        val country: String? = null,
        //地区
        val province: String? = null,
        //市
        val city: String? = null,
        //国家的码
        val countryCode: String? = null) {
    fun isMainland() = oversea != null && oversea == 1
}
