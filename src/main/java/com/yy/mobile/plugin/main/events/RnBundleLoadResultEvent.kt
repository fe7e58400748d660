/*
 * Reports a bundle load result as a data class holding a status code, error text, bundle id,
 * module name and path, and defines two status constants alongside it.
 */
package com.yy.mobile.plugin.main.events

/**
 * These are top-level package constants, available for comparison with the event's code field.
 */
const val CODE_SUCCESS = 0

const val CODE_FAILURE = -1

data class RnBundleLoadResultEvent(
    val code: Int,
    val err: String,
    val bundleId: Int,
    val moduleName: String,
    val bundlePath: String
) {
    /**
     * Replaces the generated text with a brace format, while equals, hashCode and copy still use
     * all five fields.
     */
    override fun toString(): String {
        return "RnBundleLoadResultEvent{code: $code, err: $err, bundleId: $bundleId, moduleName: $moduleName, bundlePath: $bundlePath}"
    }
}
