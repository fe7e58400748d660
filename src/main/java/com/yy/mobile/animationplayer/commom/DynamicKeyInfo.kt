package com.yy.mobile.animationplayer.commom

import androidx.annotation.Keep

/**
 * One dynamic key of an animation, as JS gives it: type 1 is a text, 2 an image; value is Base64
 * (the text, or the image's URL), decodeValue the decoded text.
 */
@Keep
data class DynamicKeyInfo(
    var key: String = "",
    var type: Int = -1,
    var value: String = "",
    var textColor: String? = null,
    var textSize: Int = 0,
    var alignMode: Int = 0,
    var decodeValue: String? = null
)
