/*
 * Holds one global mutable flag, enabled, which starts as false.
 */
package com.yy.mobile.reactnative.utils

object CompatUtils {
    var enabled = false
}
