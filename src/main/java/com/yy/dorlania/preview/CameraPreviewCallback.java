/*
 * Handles camera preview frames: null or empty data is logged and dropped. Otherwise, while
 * holding the render thread's renderLock, it stores a copy of the bytes and the camera's hash code
 * in the render thread's shared previewFrame, returns the original buffer to the camera and sends
 * an empty message to the render handler.
 */
package com.yy.dorlania.preview;

import android.hardware.Camera;

import com.valvatec.camera.CameraRenderHandlerThread;
import com.valvatec.camera.utils.FrameLog;
import com.yy.mobile.util.log.MLog;

import java.util.concurrent.locks.ReentrantLock;

public class CameraPreviewCallback implements Camera.PreviewCallback {

    private CameraRenderHandlerThread renderThread;

    public CameraPreviewCallback(CameraRenderHandlerThread renderThread){
        this.renderThread = renderThread;
    }

    private static final String TAG = "CameraPreviewCallback";
    // 通知渲染线程有新的预览帧
    private static final int WHAT_INCOMING_FRAME = 6;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        FrameLog.logPreviewFrame(data,camera,TAG);
        if (null == data) {
            MLog.logError(TAG, "收到空的预览数据!");
            return;
        } else if (data.length == 0) {
            MLog.logError(TAG, "收到长度为0的预览数据!");
            return;
        }

        ReentrantLock lock = renderThread.renderLock;
        lock.lock();
        try {
            PreviewFrameBean previewFrame = renderThread.previewFrame;
            previewFrame.index = camera.hashCode();
            // The copy is taken before addCallbackBuffer, because the camera can write the next
            // frame into data once the buffer is returned.
            previewFrame.data = data.clone();
            camera.addCallbackBuffer(data);
            renderThread.renderHandler.sendEmptyMessage(WHAT_INCOMING_FRAME);
        } finally {
            lock.unlock();
        }
    }
}
