/*
 * Holds the crop screen's tip text and bottom shadow height; it is Serializable so it can travel
 * as an intent extra.
 */
package com.yy.mobile.gc.photopick.edit

import java.io.Serializable

data class EditConfig(
    val tipText: String = "",
    val bottomShadowHeight: Float = 0f
) : Serializable
