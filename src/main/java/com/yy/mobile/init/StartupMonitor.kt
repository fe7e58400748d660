/*
 * Collects app startup timings in process-wide mutable fields and reports them as one boot quality
 * event. The start setters keep private timestamps that the matching end setters subtract from.
 * The other durations, launchCount and launchResult are public fields that callers set directly.
 * Call each start setter before its end setter, and report only after all values are set.
 */
package com.yy.mobile.init

import com.yy.mobile.stat.Quality
import com.yy.mobile.stat.reportQualityKeys

object StartupMonitor {
    var launchCount: Int = 0

    var launchResult: Int = 0

    var durationA: Long = 0
    var durationB: Long = 0
    var durationC: Long = 0
    var durationD: Long = 0
    var durationE: Long = 0
    var durationF: Long = 0
    var durationG: Long = 0
    var durationH: Long = 0
    var durationI: Long = 0
    var durationJ: Long = 0
    var durationK: Long = 0
    var durationL: Long = 0
    var durationM: Long = 0
    var durationN: Long = 0
    var durationO: Long = 0
    var durationP: Long = 0

    private var attachStart: Long = 0
    private var onCreateStart: Long = 0

    /**
     * The Application's two boot steps: attachBaseContext gives durationA, onCreate durationB.
     */
    fun setAttachStartTime(time: Long) {
        attachStart = time
    }

    fun setAttachEndTime(time: Long) {
        // If setAttachStartTime was never called, attachStart is still 0, so durationA becomes the
        // raw end time.
        durationA = time - attachStart
    }

    fun setOnCreateStartTime(time: Long) {
        onCreateStart = time
    }

    fun setOnCreateEndTime(time: Long) {
        // Like durationA, this gives the raw end time when the start setter was never called.
        durationB = time - onCreateStart
    }

    fun reportBootQuality() {
        reportQualityKeys(
            Quality.BOOT,
            BootQualityType.NormalBoot.name,
            launchCount.toString(),
            durationA.toString(),
            durationB.toString(),
            durationC.toString(),
            durationD.toString(),
            durationE.toString(),
            durationF.toString(),
            durationH.toString(),
            durationI.toString(),
            durationG.toString(),
            durationJ.toString(),
            durationK.toString(),
            durationL.toString(),
            durationM.toString(),
            durationN.toString(),
            durationO.toString(),
            durationP.toString(),
            launchResult.toString()
        )
    }

    /**
     * 启动监测项
     */
    enum class BootQualityType {
        NormalBoot, // 正常启动
    }
}
