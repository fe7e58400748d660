/*
 * Runs beauty processing synchronously inside the camera preview path on a dedicated "meeting"
 * HandlerThread. onPreviewFrame copies each frame into previewData, tags it with a sequence number
 * and posts MSG_PROCESS. The handler then feeds the bytes to the beauty proxy, uploads them as an
 * NV21 texture, and draws the effect into an RGBA texture. It renders that texture rotated and
 * clipped, and converts it back to YUV. The camera thread waits up to frameWaitTimeout for its own
 * sequence number, copies the result into the camera array and forwards it. The static size, hash
 * and filter fields are shared by every instance.
 */
package com.valvatec.camera.plugin.backup;

import android.hardware.Camera;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.duowan.appupdatelib.utils.CommonUtils2;
import com.valvatec.camera.BeautyManagerProxy;
import com.valvatec.camera.opengles.IRender;
import com.valvatec.camera.opengles.TextureToYUVConverter;
import com.valvatec.camera.opengles.YMFImageBuffer;
import com.valvatec.camera.opengles.YMFNV21ToTextureFilter;
import com.valvatec.camera.opengles.YMFRender;
import com.valvatec.camera.opengles.YMFTexture;
import com.yy.mobile.util.log.MLog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class ChainedPreviewCallback3 implements Camera.PreviewCallback {
    private static final String TAG = "ChainedPreviewCallback3";
    private Camera.PreviewCallback nextCallback;
    public static int MSG_INIT = 1;
    public static int MSG_PROCESS = 2;
    private ReentrantLock renderLock = new ReentrantLock();
    private YMFNV21ToTextureFilter nv21Filter = new YMFNV21ToTextureFilter();
    private YMFTexture effectTexture = null;
    private IRender renderer = null;
    private TextureToYUVConverter yuvConverter = null;
    /**
     * The longest time, in milliseconds, that one frame waits for the render thread; a frame that
     * times out is forwarded unprocessed.
     */
    private long frameWaitTimeout = 10000L;
    public Handler handler;
    /**
     * A frame is processed only when the camera's hashCode equals cameraHash and both preview
     * sizes are positive; otherwise it is passed straight through.
     */
    public static int cameraHash;
    public static int filterType;
    public static int previewWidth;
    public static int previewHeight;

    private long startTime;
    private ReentrantLock bufferLock = new ReentrantLock();
    private Condition processDone = bufferLock.newCondition();
    private byte[] previewData;
    private byte[] processedData;
    // Guarded by bufferLock: sequence of the last frame sent and of the last frame finished.
    private int frameSeq;
    private int doneSeq;

    /**
     * Started in the constructor. MSG_INIT and MSG_PROCESS are both handled on this one thread, so
     * render setup and per-frame GL work share it.
     */
    private HandlerThread mHandlerThread = new HandlerThread("meeting");

    private void log(String msg){
        MLog.logInfo(TAG, msg);
    }

    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == MSG_INIT) {
                log("handle MSG_INIT");
                BeautyManagerProxy.useSyncMode(true);
                BeautyManagerProxy.onInitRender();
            } else if (message.what == MSG_PROCESS) {
                log("handle MSG_PROCESS");
                log("start processImage, previewWidth:" + previewWidth + ", previewHeight:" + previewHeight + ", dataSize:" + previewData.length);
                byte[] data = previewData;
                int w = previewWidth;
                int h = previewHeight;
                // The computed length goes to applyBeauty, which ignores it and passes only the
                // array and sizes.
                int curDataLen = CommonUtils2.multiplyAndDivide(w, h, 3, 2);
                applyBeauty(data, curDataLen, w, h);
                // The buffer's backing array must hold at least previewData.length bytes, or the
                // copy throws.
                YMFImageBuffer ymfImageBuffer = new YMFImageBuffer(previewWidth, previewHeight, 0, true);
                System.arraycopy(previewData, 0, ymfImageBuffer.data.array(), 0, previewData.length);
                nv21Filter.process(ymfImageBuffer, filterType);
                YMFTexture nv21Texture = nv21Filter.getOutputTexture();
                // Created once, from the size of the first frame's texture; later frames keep
                // using it even if the preview size changes.
                if (effectTexture == null) {
                    effectTexture = new YMFTexture(GLES20.GL_TEXTURE_2D,
                            nv21Texture.getWidth(),
                            nv21Texture.getHeight(),
                            GLES20.GL_RGBA,
                            GLES20.GL_TEXTURE0);

                }
                log("start renderEffect");
                drawEffect(nv21Texture, effectTexture);

                if (renderer == null) {
                    renderer = new YMFRender(0);
                }
                // The viewport swaps width and height, matching the 270-degree rotation set below.
                GLES20.glViewport(0, 0, nv21Texture.getHeight(), nv21Texture.getWidth());
                GLES20.glClearColor(1.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                renderer.setTexture(effectTexture);

                renderer.flipVertical();
                renderer.rotate(270);
                int inputTextureWidth = nv21Texture.getWidth();
                int inputTextureHeight = nv21Texture.getHeight();

                log("inputTextureWidth: " + inputTextureWidth + ", inputTextureHeight:" + inputTextureHeight);
                int cropHeight = 16;
                // The crop width keeps the texture's aspect ratio. For a 1280x720 texture,
                // 1280/720*16 is 28.4, truncated to 28, so the clip is 1252x704.
                int cropWidth = (int) (inputTextureWidth / (float) inputTextureHeight * cropHeight);
                renderer.clip(inputTextureWidth, inputTextureHeight, inputTextureWidth - cropWidth, inputTextureHeight - cropHeight);
                log("开始渲染到屏幕");
                renderer.render();

                // 将美颜的结果拷贝回 byte[] 里面
                if (yuvConverter == null) {
                    yuvConverter = new TextureToYUVConverter();
                }
                // Assigned before bufferLock is taken. The lock and unlock below publish it to the
                // camera thread, which reads it only after seeing doneSeq.
                processedData = yuvConverter.convert(effectTexture);
                // 唤醒等待中的 onPreviewFrame
                bufferLock.lock();
                try {
                    // arg1 carries the sequence number that onPreviewFrame put in the message.
                    doneSeq = message.arg1;
                    processDone.signalAll();
                } finally {
                    bufferLock.unlock();
                }
            }
            return true;
        }
    };


    /**
     * Only starts the thread and binds the handler; MSG_INIT is not sent here.
     */
    public ChainedPreviewCallback3(Camera.PreviewCallback cb) {
        this.nextCallback = cb;
        mHandlerThread.start();
        handler = new Handler(mHandlerThread.getLooper(), mCallback);
    }

    private void applyBeauty(byte[] data, int dataLen, int w, int h) {
        BeautyManagerProxy.onCaptureFrame(data, w, h);
    }

    private void drawEffect(YMFTexture nv21Texture, YMFTexture effectTexture) {
        BeautyManagerProxy.processYmfTexture(nv21Texture, effectTexture);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        bufferLock.lock();
        if (data != null) {
            // The copy buffer is reused until the frame length changes.
            if (previewData == null || previewData.length != data.length) {
                previewData = new byte[data.length];
            }
            System.arraycopy(data, 0, previewData, 0, data.length);
            if (cameraHash == camera.hashCode() && previewHeight > 0 && previewWidth > 0) {
                // Each processed frame gets a new number, so a result that finishes late for an
                // earlier frame cannot satisfy this wait.
                int seq = ++frameSeq;
                handler.obtainMessage(MSG_PROCESS, seq, 0).sendToTarget();
                try {
                    long remaining = TimeUnit.MILLISECONDS.toNanos(frameWaitTimeout);
                    // awaitNanos returns the time left. The loop survives spurious wakeups and
                    // stops once the remaining time reaches zero.
                    while (doneSeq != seq && remaining > 0) {
                        remaining = processDone.awaitNanos(remaining);
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // On timeout doneSeq differs from seq, and data goes on unchanged.
                if(doneSeq == seq && processedData != null){
                    System.arraycopy(processedData, 0, data, 0, processedData.length);
                }
            }
        }
        // 传递给下一个回调
        nextCallback.onPreviewFrame(data, camera);
        bufferLock.unlock();
    }
}
