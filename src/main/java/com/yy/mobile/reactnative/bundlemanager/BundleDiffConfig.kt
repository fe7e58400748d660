/*
 * Holds a nullable diff package URL and diff version, with a custom text form.
 */
package com.yy.mobile.reactnative.bundlemanager

import androidx.annotation.Keep

@Keep
data class BundleDiffConfig(
        val diffPackageUrl: String?,
        val diffVersion: String?
) {

    /**
     * The no-argument constructor fills both fields with empty strings, not null.
     */
    constructor() : this("", "")

    override fun toString(): String {
        return "[diffPackageUrl: $diffPackageUrl, diffVersion: $diffVersion]"
    }
}
