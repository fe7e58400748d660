/*
 * Wraps the encoder parameters read from the JSON key "EncoderParameters", which may be null.
 */
package com.dorlania.thunder.config

import com.google.gson.annotations.SerializedName
import com.yy.mobile.util.DontProguardClass

@DontProguardClass
data class VideoEncoderConfig(@SerializedName("EncoderParameters") val config: EncoderParameters?)
