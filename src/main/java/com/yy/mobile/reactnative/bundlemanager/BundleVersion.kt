/*
 * Compares dotted version strings segment by segment as integers; a segment that is not a number
 * counts as 0, and a null string has no segments.
 */
package com.yy.mobile.reactnative.bundlemanager

class BundleVersion(val versionString: String?) {
    private val parts: List<Int> = if (versionString == null) {
        listOf()
    } else {
        versionString.split(".").map { it.toIntOrNull() ?: 0 }
    }

    operator fun compareTo(other: BundleVersion): Int {
        // The longer list drives the loop, so a shorter version that matches as a prefix ranks
        // lower: "1.2" against "1.2.0" returns -1.
        if (parts.size >= other.parts.size) {
            for (i in parts.indices) {
                val otherPart = other.parts.getOrElse(i) { return 1 }
                val result = parts[i].compareTo(otherPart)
                if (result != 0) {
                    return result
                }
            }
        } else {
            for (i in other.parts.indices) {
                val part = parts.getOrElse(i) { return -1 }
                val result = part.compareTo(other.parts[i])
                if (result != 0) {
                    return result
                }
            }
        }
        return 0
    }

    override fun toString(): String {
        return versionString ?: super.toString()
    }
}
