/*
 * Sensor listener that hands each reading to its SensorMgr's native handler, dropping readings
 * while SensorMgr reports stopped; accuracy changes are ignored.
 */
package com.dw.android.itna;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class SensorEventForwarder implements SensorEventListener {
    final SensorMgr sensorMgr;

    public SensorEventForwarder(SensorMgr mgr) {
        this.sensorMgr = mgr;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(!SensorMgr.isStopped()) {
            SensorMgr.dispatchSensorEvent(this.sensorMgr, event);
        }

    }
}
