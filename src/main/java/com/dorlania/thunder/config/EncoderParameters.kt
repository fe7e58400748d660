package com.dorlania.thunder.config

import com.google.gson.annotations.SerializedName
import com.yy.mobile.util.DontProguardClass

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor and Gson keeps
 * these defaults for keys absent from the JSON. transParams stays null when omitted.
 */
@DontProguardClass
data class EncoderParameters(
    // The expected width of the video stream.
    @SerializedName("width") val width: Int = 1080,
    // The expected height of the video stream.
    @SerializedName("height") val height: Int = 1920,
    // The expected frame rate of the video stream.
    @SerializedName("frameRate") val frameRate: Int = 15,
    // The expected bitrate of the video stream.
    @SerializedName("bitrate") val bitRate: Int = 2000,
    // The minimum bitrate of the video stream.
    @SerializedName("minBitrate") val minBitrate: Int = 800,
    // The preference for quality during the video stream's encoding.
    @SerializedName("degradationStrategy") val degradationStrategy: Int = 0,
    @SerializedName("cameraOutputStrategy") val cameraOutputStrategy: Int = 0,
    @SerializedName("transParam") val transParams: List<TransParameter>? = null
)
