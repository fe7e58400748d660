/*
 * Groups diff asset entries into added, updated and removed lists, each nullable.
 */
package com.yy.mobile.reactnative.bundlemanager

import androidx.annotation.Keep

@Keep
data class DiffAssetsInfo(
    val add: MutableList<DiffItemAssetsInfo>?,
    val update: MutableList<DiffItemAssetsInfo>?,
    val remove: MutableList<DiffItemAssetsInfo>?
) {
    /**
     * The no-argument form starts with three empty mutable lists instead of nulls.
     */
    constructor() : this(ArrayList(), ArrayList(), ArrayList())

    override fun toString(): String {
        return "[$add, $update, $remove]"
    }
}
