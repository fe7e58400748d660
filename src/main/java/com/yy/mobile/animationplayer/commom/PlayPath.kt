/*
 * Bundles a local path with optional extra string pairs and dynamic key info.
 */
package com.yy.mobile.animationplayer.commom

import androidx.annotation.Keep

@Keep
data class PlayPath(
    val local: String,
    val extend: Map<String, String>? = null,
    val keyInfo: List<DynamicKeyInfo>? = null
) {
    override fun toString(): String {
        return "PlayPath(local='$local', extend=$extend ,keyInfo=$keyInfo)"
    }
}
