/*
 * Sets or clears one bit of an Int and returns the result.
 */
package com.duowan.companion.reactnative.utils

internal fun Int.setBit(index: Int, toBit1: Boolean): Int {
    return if (toBit1) {
        // For example 5.setBit(1, true) gives 7, and 7.setBit(1, false) gives 5.
        this or (1 shl index)
    } else {
        this and (1 shl index).inv()
    }
}
