/*
 * Holds a nullable VIP flag and expiry time, each exposed only through a getter.
 */
package com.duowan.basesdk.app

/** Vip信息 */
data class VipInfo(private val isVip:Boolean?, private val expireTime:Long?){

    fun getIsVipValue(): Boolean? {
        return isVip;
    }

    fun getExpireTimeValue(): Long? {
             return expireTime
    }
}
