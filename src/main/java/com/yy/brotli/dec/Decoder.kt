package com.yy.brotli.dec

import org.brotli.dec.BrotliInputStream
import java.io.ByteArrayInputStream

/** Decompresses a whole Brotli stream held in memory. */
object Decoder {
    @JvmStatic
    fun decompress(data: ByteArray): ByteArray =
        BrotliInputStream(ByteArrayInputStream(data)).use { it.readBytes() }
}
