package com.yy.brotli

import org.brotli.dec.BrotliInputStream
import java.io.ByteArrayInputStream

/**
 * Entry of the Brotli decoder used by the RN bundle unpacker. The decoder is org.brotli:dec (pure Java),
 * so init only checks once that it decodes.
 */
object YYBrotli {
    @Volatile
    private var ready = false

    @JvmStatic
    fun init() {
        if (ready) return
        // an empty meta-block stream (0x06) decodes to no bytes
        BrotliInputStream(ByteArrayInputStream(byteArrayOf(0x06))).use { it.readBytes() }
        ready = true
    }
}
