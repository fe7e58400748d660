package com.yy.patch

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream
import java.io.ByteArrayOutputStream

private fun bz(b: ByteArray) =
    ByteArrayOutputStream().also { o -> BZip2CompressorOutputStream(o).use { it.write(b) } }.toByteArray()

private fun off(v: Int) = ByteArray(8) { (v.toLong() shr (8 * it) and 0xff).toByte() }

/** A BSDIFF40 patch of one control triple: every byte of new as a difference from old. For the update tests. */
fun bsdiffPatch(old: ByteArray, new: ByteArray): ByteArray {
    val ctrl = bz(off(new.size) + off(0) + off(0))
    val diff = bz(ByteArray(new.size) { (new[it] - old.getOrElse(it) { 0 }).toByte() })
    return "BSDIFF40".toByteArray() + off(ctrl.size) + off(diff.size) + off(new.size) + ctrl + diff + bz(ByteArray(0))
}
