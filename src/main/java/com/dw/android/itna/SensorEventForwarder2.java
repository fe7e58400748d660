package com.dw.android.itna;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Same forwarding as SensorEventForwarder: events are dropped while SensorMgr.isStopped() is true,
 * and accuracy changes are ignored.
 */
class SensorEventForwarder2 implements SensorEventListener {
    final SensorMgr sensorMgr;

    public SensorEventForwarder2(SensorMgr mgr) {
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
