package com.yy.fastnet.util

/**
 * Singleton returned by getNetworkType for TYPE_WIFI.
 */
object WifiType: NetworkType()
