/*
 * Names the package compression formats, each paired with a lowercase text form.
 */
package com.yy.mobile.reactnative.manager.request.data

enum class PackAlgorithm(val desc: String) {
    Brotli("brotli"), Zip("zip"),
}
