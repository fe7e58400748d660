/*
 * Measures this app's CPU usage in the background and hands the latest figure to the satellite
 * service through getCPUFrequency. Construction starts a single named thread that, after a 3 s
 * delay, runs top once per interval and stores the result in the volatile cpuUsage field. Readers
 * never block on sampling. They only format the most recent stored value, which stays 0 until the
 * first sample lands.
 */
package com.yy.dorlania.satellite

import android.annotation.SuppressLint
import android.text.TextUtils
import com.yy.mobile.util.log.MLog
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import satellite.yy.com.service.EquipmentCPUDelegate

class SatelliteCpuDelegate(intervalTime: Long) : EquipmentCPUDelegate {

    private var prevTotalCpuTime: Long? = null
    private var prevAppCpuTime: Long? = null
    private var procStatFile: java.io.RandomAccessFile? = null
    private var appStatFile: java.io.RandomAccessFile? = null
    /**
     * The collect thread writes this field and whichever thread calls getCPUFrequency reads it, so
     * volatile makes each new sample visible without locking.
     */
    @Volatile
    private var cpuUsage = 0f
    /**
     * One thread runs every sample in turn, and the fixed delay counts from the end of one run, so
     * a top call taking 1 s with a 5000 ms interval starts samples about 6 s apart.
     */
    @SuppressLint("AvoidUsageApiCheck")
    private val executor: ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor { runnable -> createCollectThread(runnable) }
    private val collectTask = Runnable { sampleCpuUsage(this) }
    private var intervalTime = DEFAULT_INTERVAL_MS

    init {
        // A 0 interval falls back to 5000 ms; a negative one makes scheduleWithFixedDelay throw
        // IllegalArgumentException from the constructor.
        this.intervalTime = if (intervalTime == 0L) DEFAULT_INTERVAL_MS else intervalTime
        executor.scheduleWithFixedDelay(
            collectTask,
            INITIAL_DELAY_MS,
            this.intervalTime,
            TimeUnit.MILLISECONDS
        )
        MLog.logInfo(TAG, "scheduleWithFixedDelay start, initial delay:$INITIAL_DELAY_MS intervalTime:${this.intervalTime}")
    }

    private fun readCpuUsageFromProc(): Float {
        var result = 0f
        try {
            val procFile = procStatFile
            val appFile = appStatFile
            if (procFile != null && appFile != null) {
                procFile.seek(0)
                appFile.seek(0)
            } else {
                procStatFile = java.io.RandomAccessFile("/proc/stat", "r")
                appStatFile = java.io.RandomAccessFile("/proc/${android.os.Process.myPid()}/stat", "r")
            }
            val procLine = procStatFile!!.readLine()
            val appLine = appStatFile!!.readLine()
            val procParts = procLine.split(" ")
            val appParts = appLine.split(" ")
            val totalCpuTime = procParts[2].toLong() + procParts[3].toLong() + procParts[4].toLong() + procParts[5].toLong() + procParts[6].toLong() + procParts[7].toLong() + procParts[8].toLong()
            val appCpuTime = appParts[13].toLong() + appParts[14].toLong()
            if (prevTotalCpuTime == null && prevAppCpuTime == null) {
                prevTotalCpuTime = totalCpuTime
                prevAppCpuTime = appCpuTime
                result = 0f
            } else {
                result = 100f * ((appCpuTime - prevAppCpuTime!!).toFloat() / (totalCpuTime - prevTotalCpuTime!!))
                prevTotalCpuTime = totalCpuTime
                prevAppCpuTime = appCpuTime
            }
            return result
        } catch (t: Throwable) {
            MLog.logErrorWithThrowable(TAG, "getCPUData error", t)
        }
        return result
    }

    /**
     * Returns the index of the first whitespace-separated token containing CPU, or -1 when there
     * is none; for the header "PID USER PR NI VIRT RES SHR S %CPU %MEM TIME+ ARGS" it returns 8.
     * Any line containing CPU, even a process row, is taken as a header.
     */
    private fun findCpuColumnIndex(text: String): Int {
        if (text.contains("CPU")) {
            val parts = text.split(Regex("\\s+"))
            for (i in parts.indices) {
                if (parts[i].contains("CPU")) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * Runs top once. A header line must come before this process's row, and rows seen before any
     * header are skipped. The first line whose first column equals the pid is used. The value is
     * divided by the core count, so 200 on 8 cores gives 25. Returns 0 if no row matches or on
     * error, and the process is destroyed in every case.
     */
    private fun readTopCpuUsage(): Float {
        var cpuRate = 0f
        var process: Process? = null
        try {
            // top -n 1 prints one snapshot and exits, so the loop below ends once its output is
            // fully read.
            process = Runtime.getRuntime().exec("top -n 1")
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            var line: String?
            var cpuIndex = -1
            while (reader.readLine().also { line = it } != null) {
                val trimmedLine = line!!.trim { it <= ' ' }
                if (TextUtils.isEmpty(trimmedLine)) {
                    continue
                }
                val index = findCpuColumnIndex(trimmedLine)
                if (index != -1) {
                    cpuIndex = index
                    continue
                }
                // Only this process's row is used, matched by exact equality of the first column
                // with the pid, so a row whose pid merely starts with ours does not match.
                if (trimmedLine.split(Regex("\\s+"))[0] == android.os.Process.myPid().toString()) {
                    if (cpuIndex == -1) {
                        continue
                    }
                    val parts = trimmedLine.split(Regex("\\s+"))
                    if (parts.size <= cpuIndex) {
                        continue
                    }
                    var usageRaw = parts[cpuIndex]
                    // A value such as "12.5%" is cut to "12.5" before toFloat, while a bare "12.5"
                    // is used as is.
                    if (usageRaw.contains("%")) {
                        usageRaw = usageRaw.substring(0, usageRaw.indexOf("%"))
                    }
                    cpuRate = usageRaw.toFloat()
                    val cpuCore = Runtime.getRuntime().availableProcessors()
                    return cpuRate / cpuCore
                }
            }
        } catch (t: Throwable) {
            MLog.logErrorWithThrowable(TAG, "getCpuDataForO error", t)
        } finally {
            process?.destroy()
        }
        return cpuRate
    }

    /**
     * Sampling goes through top, and every scheduled run lands here.
     */
    private fun readCpuUsage(): Float {
        return readTopCpuUsage()
    }

    /**
     * Formats the last sample with two decimals and a percent sign, so 12.345 gives "12.35%", and
     * it gives "0.00%" before the first sample; Locale.ENGLISH keeps the decimal point a dot.
     */
    override fun getCPUFrequency(): String {
        val value = String.format(Locale.ENGLISH, "%.2f", cpuUsage)
        val frequency = "$value%"
        MLog.logInfo(TAG, "getCPUFrequency:$frequency")
        return frequency
    }

    companion object {
        private const val TAG = "SatelliteCpuDelegate"
        private const val INITIAL_DELAY_MS = 3000L
        private const val DEFAULT_INTERVAL_MS = 5000L
        private fun createCollectThread(runnable: Runnable): Thread {
            return Thread(runnable, "satellite_cpu_collect")
        }

        /**
         * Runs on the collect thread, and readTopCpuUsage catches every Throwable. This matters
         * because an exception escaping a scheduleWithFixedDelay task would cancel all later runs.
         */
        private fun sampleCpuUsage(receiver: SatelliteCpuDelegate) {
            val startTime = System.currentTimeMillis()
            receiver.cpuUsage = receiver.readCpuUsage()
            val elapsed = System.currentTimeMillis() - startTime
        }
    }
}
