package com.yy.mobile.mediaplayer.path

import android.net.Uri

/**
 * Implementations return "" when the uri cannot be turned into a playable path; callers check
 * canHandle first.
 */
interface IUriTransform {
    /**
     * transform uri to real path
     * */
    fun transform(uri: Uri): String

    /**
     * tell caller can or not handle this uri
     * */
    fun canHandle(uri: Uri): Boolean
}
