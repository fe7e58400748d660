/*
 * Response wrapper whose jsonStr carries the satellite config as a nested JSON string.
 */
package com.yy.dorlania.satellite

import com.google.gson.annotations.SerializedName

class SatelliteConfigData {
    @SerializedName("jsonStr")
    var jsonStr: String? = null

    override fun toString(): String {
        return "SatelliteConfigData(config=$jsonStr)"
    }
}
