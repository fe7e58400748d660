/*
 * Holds one unpacker per PackAlgorithm, prefilled with the Zip and Brotli implementations when the
 * object is first used. register replaces any entry for the same algorithm, getUnpack returns null
 * for an unregistered one, and getDefaultUnpack returns whatever is registered for Zip.
 */
package com.yy.mobile.reactnative.bundlemanager.parser

import com.yy.mobile.reactnative.manager.request.data.PackAlgorithm

internal object BundleUnpackProvider {

    private val unpacks: MutableMap<PackAlgorithm, IBundleUnpack> = mutableMapOf()

    init {
        registerDefaults()
    }

    private fun registerDefaults() {
        register(PackAlgorithm.Zip, BundleZipUnpack())
        register(PackAlgorithm.Brotli, BundleBrotliUnpack())
    }

    fun register(algorithm: PackAlgorithm, unpack: IBundleUnpack) {
        unpacks.put(algorithm, unpack)
    }

    fun getUnpack(algorithm: PackAlgorithm): IBundleUnpack? {
        return unpacks[algorithm]
    }

    fun getDefaultUnpack(): IBundleUnpack {
        return unpacks.getOrPut(PackAlgorithm.Zip) { BundleZipUnpack() }
    }
}
