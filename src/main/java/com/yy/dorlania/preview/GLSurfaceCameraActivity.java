/*
 * Shows a camera preview with beauty effects. onCreate sets the layout, wires the switch and save
 * buttons and keeps the screen on; every onResume requests camera permission, passing two
 * GLSurfaceCameraConsumer instances built with 0 and 1. A granted result lazily adds one full-size
 * CameraGLSurfaceView that shares the page's CameraEffecter, and onDestroy destroys that effecter.
 * The save button and the back key both show a dialog whose confirm button finishes the page.
 */
package com.yy.dorlania.preview;

import android.Manifest;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.valvatec.camera.CameraEffecter;
import com.yy.dorlania.R;
import com.yy.luoxi.framework.app.BaseAppCompatActivity;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.framework.dialog.DialogLinkManager;
import com.yy.mobile.framework.dialog.OkDialog;
import com.yy.mobile.framework.dialog.OkDialogListener;
import com.yy.mobile.framework.permission.PermissionActivityResultLauncher;
import com.yy.mobile.util.log.MLog;

public class GLSurfaceCameraActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private static final String logTag = "GLSurfaceCameraActivity";
    private static final String permissionMessage = "请在设置中开启相机权限，才能拍摄照片/视频哦～";
    private PermissionActivityResultLauncher permissionLauncher;
    private RelativeLayout container;
    private CameraGLSurfaceView cameraView;
    private boolean cameraGranted = false;
    private CameraProxy cameraProxy;
    /**
     * Built when the activity is constructed, so the uid is read at that time; the same instance
     * goes to the camera view and is destroyed in onDestroy.
     */
    private final CameraEffecter effecter = new CameraEffecter("PreviewActivity",LoginUtil.getLoggedUid(),true);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl_surface_camera);
        container = findViewById(R.id.layout_camera_container);
        findViewById(R.id.btn_switch_camera).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        permissionLauncher = new PermissionActivityResultLauncher(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        effecter.destroy("beauty preview page");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void initCameraView() {
        // Each resume can deliver another grant, so this guard keeps a second view from being
        // added.
        if (cameraView != null) return;
        cameraView = new CameraGLSurfaceView(this,effecter);
        cameraProxy = cameraView.getCameraProxy();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        cameraView.setLayoutParams(layoutParams);
        container.addView(cameraView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 请求相机权限
        permissionLauncher.requestPermissionsAsync(this, permissionMessage, new GLSurfaceCameraConsumer(this, 0), new GLSurfaceCameraConsumer(this, 1), null,
                Manifest.permission.CAMERA);
        // Uses the latest result delivered so far; a first grant creates the view in
        // initCameraView instead of resuming it here.
        if (cameraGranted) {
            // 唤醒资源
            GLSurfaceView view = cameraView;
            if (view != null) view.onResume();
        }
    }

    /**
     * Static bridge that forwards the result into the private handler, letting objects outside the
     * activity report it.
     */
    public static void onPermissionGranted(GLSurfaceCameraActivity activity,Boolean granted) {
        activity.handlePermissionGranted(granted);
    }

    private void handlePermissionGranted(Boolean granted) {
        // granted is unboxed here, so a null value would throw.
        if(granted){
            initCameraView();
        }
        cameraGranted = granted;
    }

    public static void onPermissionFailed(GLSurfaceCameraActivity activity,Throwable err) {
        activity.handlePermissionError(err);
    }

    private void handlePermissionError(Throwable err) {
        MLog.logErrorWithThrowable(logTag, "onCameraPermission grant error", err);
        // A failed request clears the flag, so onResume stops resuming the view until a new grant
        // arrives.
        cameraGranted = false;
    }

    private void doNothing() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            showSavedDialog();
        } else if (v.getId() == R.id.btn_switch_camera) {
            switchCamera();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the page closes only through the dialog's confirm button.
        showSavedDialog();
    }

    private void showSavedDialog() {
        OkDialog dialog = new OkDialog("当前美颜效果已保存", "我知道了", 0, false, new OkDialogListener() {
            @Override
            public void onOk() {
                finish();
            }
        });
        new DialogLinkManager(this).showDialog(dialog);
    }

    private void switchCamera() {
        // cameraProxy stays null until a grant creates the view, so a tap before that does
        // nothing; after a switch, preview restarts on the view's surface texture.
        if (cameraProxy != null) {
            MLog.logInfo(logTag,"switchCamera");
            cameraProxy.switchCamera();
            cameraProxy.startPreview(cameraView.getSurfaceTexture());
        }
    }
}
