package com.yy.brotli.help

import java.io.InputStream

/** Stream helpers of the bundle unpacker. */
object BundleHelper {
    @JvmStatic
    fun readStreamBytes(input: InputStream): ByteArray = input.readBytes()
}
