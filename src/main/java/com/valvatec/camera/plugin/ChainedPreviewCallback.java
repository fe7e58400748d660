/*
 * Puts a blocking beauty-processing step in front of another camera preview callback. For each
 * frame, the camera thread fills the render thread's shared frame bean and sends it a message. It
 * then waits on a condition until the render thread reports the processed NV21 bytes through the
 * callback. Those bytes are copied into the camera's own array, and that same array goes to the
 * next callback. One lock guards processedFrame, frameDone and released, and release wakes any
 * waiter so it cannot block forever.
 */
package com.valvatec.camera.plugin;

import android.hardware.Camera;

import com.valvatec.camera.CameraEffecter;
import com.valvatec.camera.CameraRenderHandlerThread;
import com.valvatec.camera.ProcessFrameNV21DataCallBack;
import com.valvatec.camera.utils.FrameLog;
import com.valvatec.camera.utils.FrameProcessCost;
import com.yy.dorlania.preview.PreviewFrameBean;
import com.yy.mobile.util.log.MLog;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class ChainedPreviewCallback implements Camera.PreviewCallback {
    private static final String TAG = "ChainedPreviewCallback";
    private final Camera.PreviewCallback next;
    private final CameraEffecter effecter;

    private final ReentrantLock lock = new ReentrantLock();
    private final Condition frameReady = lock.newCondition();
    /**
     * A finished frame can still have a null result, and then data is forwarded unchanged;
     * frameDone is what ends the wait.
     */
    private byte[] processedFrame = null;
    private boolean frameDone = false;

    private boolean released = false;

    // 渲染线程处理完 nv21 数据后回调，唤醒等待中的 onPreviewFrame
    private final ProcessFrameNV21DataCallBack callback = new ProcessFrameNV21DataCallBack() {
        @Override
        public final void onFrameProcessed(byte[] bs) {
            lock.lock();
            try {
                processedFrame = bs;
                frameDone = true;
                frameReady.signalAll();
            } finally {
                lock.unlock();
            }
        }
    };

    public ChainedPreviewCallback(Camera.PreviewCallback cb, CameraEffecter effecter) {
        this.next = cb;
        this.effecter = effecter;
    }

    /**
     * Clears the pending result and wakes the waiter. Every later frame returns early without
     * reaching the next callback.
     */
    public void release() {
        lock.lock();
        try {
            released = true;
            processedFrame = null;
            frameDone = false;
            frameReady.signalAll(); // 唤醒等待者
        } finally {
            lock.unlock();
        }
        MLog.logInfo(TAG,"ChainedPreviewCallback released");
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        FrameLog.logPreviewFrame(data, camera, TAG);
        FrameProcessCost.markFrameStart();
        lock.lock();
        try {
            if (released) {
                // This return runs inside the try, so markFrameEnd and next.onPreviewFrame are
                // both skipped.
                return;
            }
            // Reset before sending so that a result or flag left over from an earlier frame cannot
            // end this frame's wait.
            processedFrame = null;
            frameDone = false;
            CameraRenderHandlerThread thread = this.effecter.getRenderThread();
            PreviewFrameBean frame = thread.previewFrame;
            frame.index = camera.hashCode();
            frame.data = data;

            thread.handler.sendEmptyMessage(6);

            // The static callback is set after sending, but this thread still holds the lock.
            // onFrameProcessed therefore cannot record a result until await below releases the
            // lock.
            CameraRenderHandlerThread.frameCallback = callback;

            // Loops because a spurious wakeup must not end the wait. Only onFrameProcessed sets
            // frameDone; release ends the wait as well.
            while (!frameDone && !released) {
                try {
                    frameReady.await();
                } catch (InterruptedException e) {
                    FrameLog.logInfo(TAG, "等待nv21数据处理被中断");
                    Thread.currentThread().interrupt();
                    // An interrupt ends the method here, so this frame never reaches the next
                    // callback.
                    return;
                }
            }

            // 处理结果写回 data（原地修改）
            if (processedFrame != null) {
                FrameLog.logDebug(TAG, "使用美颜处理后的nv21数据, 线程: " + Thread.currentThread().getName());
                // The copy uses data.length. If processedFrame is shorter, arraycopy throws, the
                // catch below logs it, and the frame is still forwarded.
                System.arraycopy(processedFrame, 0, data, 0, data.length);
            }
        } catch (Exception e) {
            FrameLog.logInfo(TAG, "回调链执行异常: " + e.getMessage());
        } finally {
            lock.unlock();
        }

        FrameProcessCost.markFrameEnd();

        // 传递 data 给下一个回调
        next.onPreviewFrame(data, camera);
    }
}
