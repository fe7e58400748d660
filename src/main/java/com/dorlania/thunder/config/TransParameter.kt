/*
 * Holds one entry of the encoder's transParam list, parsed from JSON by Gson, and converts it to
 * the SDK's ThunderRtcVideoTransParam.
 */
package com.dorlania.thunder.config

import com.google.gson.annotations.SerializedName
import com.pelmezo.livesdk.ThunderRtcVideoTransParam
import com.yy.mobile.util.DontProguardClass

@DontProguardClass
data class TransParameter(
    @SerializedName("rtcVideoTransId") val rtcVideoTransId: Int?,
    @SerializedName("width") val width: Int?,
    @SerializedName("height") val height: Int?,
    @SerializedName("frameRate") val frameRate: Int?,
    @SerializedName("bitrate") val bitrate: Int?,
    @SerializedName("codecType") val codecType: Int?,
) {

    /**
     * Builds a new object and copies only non-null fields, so a key missing from the JSON leaves
     * that field at whatever the constructor set.
     */
    fun transThunderRtcVideoTransParam(): ThunderRtcVideoTransParam {
        return ThunderRtcVideoTransParam().apply {
            // The qualifier is needed because bare names inside apply would refer to the target's
            // own properties.
            this@TransParameter.rtcVideoTransId?.let { this.rtcVideoTransId = it }
            this@TransParameter.width?.let { this.width = it }
            this@TransParameter.height?.let { this.height = it }
            this@TransParameter.frameRate?.let { this.frameRate = it }
            this@TransParameter.bitrate?.let { this.bitrate = it }
            this@TransParameter.codecType?.let { this.codecType = it }
        }
    }
}
