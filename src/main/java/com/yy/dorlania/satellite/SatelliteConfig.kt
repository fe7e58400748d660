/*
 * Gson model of the satellite switches, where SatelliteConfigMgr treats each Int flag as on only
 * when it equals 1. The class has a no-arg constructor, so keys missing from the JSON keep these
 * defaults, while an explicit JSON null sets the nullable fields to null.
 */
package com.yy.dorlania.satellite

import com.google.gson.annotations.SerializedName

class SatelliteConfig {
    @SerializedName("isEnable")
    var enable: Int? = 1

    @SerializedName("isReportRnExpose")
    var reportRnExpose: Int? = 1

    @SerializedName("isReportRnClick")
    var reportRnClick: Int? = 1

    @SerializedName("isAndReportCpu")
    var reportCpu: Int? = 1

    @SerializedName("isAndReportMemory")
    var reportMemory: Int? = 1

    @SerializedName("andCpuIntervalTime")
    var cpuIntervalTime: Long = 5000

    @SerializedName("mediaCacheSwitch")
    var mediaCacheSwitch: Int? = 1

    @SerializedName("mediaCacheMaxSize")
    var mediaCacheMaxSize: Long? = 500

    override fun toString(): String {
        return "SatelliteConfig(isEnable=$enable, isReportRnExpose=$reportRnExpose, " +
                "isReportRnClick=$reportRnClick, isAndReportCpu=$reportCpu, " +
                "isAndReportMemory=$reportMemory, andCpuIntervalTime=$cpuIntervalTime, " +
                "mediaCacheSwitch=$mediaCacheSwitch, mediaCacheMaxSize=$mediaCacheMaxSize)"
    }
}
