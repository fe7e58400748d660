@file:JvmName("NetworkTypeKt")

package com.yy.fastnet.util

import android.net.ConnectivityManager

/**
 * Maps the ConnectivityManager type constants to singletons. Any other value, such as
 * TYPE_ETHERNET, becomes UnKnowType.
 */
fun getNetworkType(type: Int): NetworkType {
    return when(type) {
        ConnectivityManager.TYPE_WIFI -> WifiType
        ConnectivityManager.TYPE_MOBILE -> MobileType
        else -> UnKnowType
    }
}
