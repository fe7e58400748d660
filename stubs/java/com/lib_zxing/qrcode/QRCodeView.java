// Stand-in for the app's zxing view library (lib_zxing, not served): the scan view. It opens the back camera,
// shows its preview, decodes preview frames while spotting is on, and tells its delegate the result.
package com.lib_zxing.qrcode;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Opens the default camera with startCamera, hands it to the CameraPreview, and with startSpot
 * asks the camera for one preview frame at a time. onPreviewFrame decodes each frame with the
 * subclass's processData and asks for the next frame when it finds nothing. When it finds a code,
 * it posts the text to the delegate on the main thread and clears spotting there, so a found code
 * is reported once.
 */
public abstract class QRCodeView extends FrameLayout implements Camera.PreviewCallback {

    public interface Delegate {
        void onCameraStateChanged(boolean open);

        void onScanQRCodeOpenCameraError();

        void onScanQRCodeSuccess(String result);
    }

    protected final CameraPreview cameraPreview;
    protected final View scanRect;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected Delegate delegate;
    protected Camera camera;
    protected volatile boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraPreview = new CameraPreview(context);
        addView(cameraPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scanRect = new View(context);
        scanRect.setBackgroundColor(0x3300FF00);
        int side = (int) (240 * context.getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(side, side);
        lp.gravity = android.view.Gravity.CENTER;
        addView(scanRect, lp);
        scanRect.setVisibility(View.GONE);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public CameraPreview getCameraPreview() {
        return cameraPreview;
    }

    public void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (Exception e) {
            camera = null;
        }
        if (camera == null) {
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        cameraPreview.setCamera(camera);
        if (delegate != null) {
            delegate.onCameraStateChanged(true);
        }
    }

    public void stopCamera() {
        stopSpot();
        if (camera != null) {
            cameraPreview.setCamera(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            if (delegate != null) {
                delegate.onCameraStateChanged(false);
            }
        }
    }

    public void startSpot() {
        spotting = true;
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    public void stopSpot() {
        spotting = false;
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
        }
    }

    public void showScanRect() {
        scanRect.setVisibility(View.VISIBLE);
    }

    public void hideScanRect() {
        scanRect.setVisibility(View.GONE);
    }

    public void showStartFlash() {
        setBackgroundColor(Color.BLACK);
    }

    public void showScanAnimation() {
        scanRect.setAlpha(0.6f);
    }

    public void destroy() {
        stopCamera();
        delegate = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (!spotting) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        final String result = processData(data, size.width, size.height);
        if (result == null) {
            if (spotting && camera != null) {
                camera.setOneShotPreviewCallback(this);
            }
            return;
        }
        mainHandler.post(() -> {
            if (spotting && delegate != null) {
                spotting = false;
                delegate.onScanQRCodeSuccess(result);
            }
        });
    }

    /** Decodes one preview frame (NV21); null where it holds no code. */
    protected abstract String processData(byte[] data, int width, int height);
}
