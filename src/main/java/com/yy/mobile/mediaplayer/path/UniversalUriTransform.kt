/*
 * Passes http, https and file URIs, and scheme-less URIs with a non-empty path, such as
 * "/sdcard/a.mp4", through unchanged as their string form.
 */
package com.yy.mobile.mediaplayer.path

import android.net.Uri

class UniversalUriTransform : IUriTransform {
    override fun transform(uri: Uri): String {
        return uri.toString()
    }

    override fun canHandle(uri: Uri): Boolean {
        when (uri.scheme) {
            "http", "https", "file" -> {
                return true
            }
            null -> {
                val path = uri.path
                return !path.isNullOrEmpty()
            }
            else -> {
                return false
            }
        }
    }

}
