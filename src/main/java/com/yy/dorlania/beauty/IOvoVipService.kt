/*
 * Lets callers ask whether a given effect id is a VIP effect.
 */
package com.yy.dorlania.beauty

interface IOvoVipService {
    fun isVipEffect(effectId: Int) : Boolean
}
