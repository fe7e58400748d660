/*
 * Turns accelerometer readings into shake reports. Each sample at least 100 ms after the last one
 * gets a score from how fast the acceleration vector changed, and every five scores go to the
 * listener as one window. The detector registers in its constructor, so events can arrive before
 * setListener, and windows completed with no listener are dropped. unregister stops sensor events
 * and clears the listener.
 */
package tv.athena.live.beauty.ui.negativefeedback

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.utils.LogWrapper

class ShakeDetector : SensorEventListener {
    private var sensorManager: SensorManager? = null
    private var listener: OnShakeListener? = null
    private var lastValues = floatArrayOf(0f, 0f, 0f)
    private var lastTimeMillis: Long = 0
    private val recentScores = mutableListOf<Double>()

    companion object {
        private const val TAG = "ShakeDetector"
        private const val shakeThreshold = 25
        private const val minIntervalMs = 100L
    }

    init {
        register()
    }

    private fun register() {
        LogWrapper.info(TAG, "start")
        sensorManager = commonSingleService().getAppProvider().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // Without an accelerometer no listener is registered, so onSensorChanged never runs.
        if (accelerometer != null) {
            sensorManager?.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    fun setListener(listener: OnShakeListener) {
        this.listener = listener
    }

    fun unregister() {
        LogWrapper.info(TAG, "stop")
        sensorManager?.unregisterListener(this)
        listener = null
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null) {
            return
        }
        val currentTimeMillis = System.currentTimeMillis()
        val timeInterval = currentTimeMillis - lastTimeMillis
        // The first sample always passes because lastTimeMillis starts at 0.
        if (timeInterval < minIntervalMs) {
            // too soon since the last sample
            return
        }
        lastTimeMillis = currentTimeMillis

        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]

        val xDelta: Float = kotlin.math.abs(x - lastValues[0])
        val yDelta: Float = kotlin.math.abs(y - lastValues[1])
        val zDelta: Float = kotlin.math.abs(z - lastValues[2])

        lastValues[0] = x
        lastValues[1] = y
        lastValues[2] = z

        // Change magnitude per millisecond, times 10000: deltas of 0.3, 0.4 and 0 over 200 ms give
        // 0.5 / 200 * 10000 = 25, which meets shakeThreshold.
        val shakeScore = sqrt((xDelta * xDelta + yDelta * yDelta + zDelta * zDelta).toDouble()) / timeInterval * 10000

        recentScores.add(shakeScore)
        // Windows do not overlap: scores build up to five, and the list is cleared after the
        // report.
        if (recentScores.size != 5) {
            return
        }

        val maxScoreInWindow = recentScores.max()

        // One score at or above 25 marks the window as a shake, and the maximum score is reported
        // either way.
        val containBigShake = recentScores.any { it >= shakeThreshold }
        listener?.onShake(containBigShake, maxScoreInWindow)

        recentScores.clear()

    }
}
