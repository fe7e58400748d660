/*
 * Wraps a nullable diamond amount, readable only through its getter.
 */
package com.duowan.basesdk.app

/** 钻石信息 */
data class DiamondInfo(private val diamondAmount: Int?)  {

        fun  getDiamondAmountValue(): Int? {
                return diamondAmount;
        }
}
