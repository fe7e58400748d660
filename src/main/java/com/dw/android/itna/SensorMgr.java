/*
 * Singleton sensor component whose instance and logic live in native code: getInstance, init,
 * start, stop and the per-reading work are all native. Its own listener callbacks are empty.
 * Readings reach the native SensorChangedWork through the static dispatchSensorEvent, which
 * SensorEventForwarder calls. isStopped exposes a static flag that no Java code here assigns.
 */
package com.dw.android.itna;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

class SensorMgr implements SensorEventListener {
    private static final int MAX_ARRAY = 50;
    /**
     * Nanoseconds-to-seconds factor of 1e-9; SensorEvent timestamps are in nanoseconds.
     */
    private static final float NS2S = 1E-09F;
    private static final int UPTATE_INTERVAL_TIME = 200;
    private Sensor accelerometerSensor;

    private static SensorMgr mInstance;
    private float[] geomagnetic;
    private float[] gravity;
    private long lastUpdateTime;
    private Context mContext;
    private HandlerThread mHandlerThread;
    private SensorEventListener mListener;
    private Sensor mSensorGyroscope;
    private Sensor mSensorLight;
    private Sensor mSensorStepDetector;
    private static boolean mIsStop;
    private final int mStepCount = 0;
    private final int mStepCount1 = 0;
    private long mGyroscopetime = 0;
    private Sensor magneticSensor;
    private Handler mhandler;
    private float[] r;
    private SensorManager sensorManager;
    private float[] values;
    float mLastX = 0.0F;
    float mLastY = 0.0F;
    float mLastZ = 0.0F;
    float tMax = 1.0F;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    private native void SensorChangedWork(SensorEvent event);

    public static native SensorMgr getInstance();

    public native void SendData(int type, double[] data);

    public native void StartRegister();

    public native void doStart();

    public native void doStop();

    public native void getOrientation();

    public native int getShakeSpeed(SensorEvent event);

    public native void init(Context context);

    /**
     * Static bridge that lets SensorEventForwarder reach the private native SensorChangedWork; a
     * null manager throws NullPointerException.
     */
    public static void dispatchSensorEvent(SensorMgr mSensorMgr, SensorEvent event) {
        mSensorMgr.SensorChangedWork(event);
    }

    public static boolean isStopped() {
        return mIsStop;
    }
}
