/*
 * Runs the QR scan screen. It asks for the camera permission on create, starts the camera and QR
 * spotting, and reacts to result codes in onScanResult; the scan view reports to the presenter set
 * as its delegate. A granted permission leads to requestCameraPermission, which checks the camera
 * on an io thread, then starts the preview and spotting on the main thread. Each spotting start
 * arms a three-minute timeout that shows a tip and stops spotting; a double click on the tip
 * starts everything again. The shared fields cameraOpen, cameraAllowed and picPending choose the
 * path, and one subscription slot holds the latest async job.
 */
package com.yy.dorlania.qrcode.qrscan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.annotation.RouteDoc;
import com.lib_zxing.qrcode.ZXingView;
import com.yy.android.sniper.annotation.mvp.DelegateBind;
import com.yy.dorlania.R;
import com.yy.dorlania.qrcode.qrlogin.QrCodeLoginActivity;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.framework.dialog.DialogLinkManager;
import com.yy.mobile.framework.dialog.ProgressDialog;
import com.yy.mobile.framework.immersion.BaseImmersionActivity;
import com.yy.mobile.framework.immersion.ImmersionBar;
import com.yy.mobile.framework.permission.PermissionActivityResultLauncher;
import com.yy.mobile.toast.SingleToastUtil;
import com.yy.mobile.util.MYRegionUtils;
import com.yy.mobile.util.RxUtils;
import com.yy.mobile.util.log.MLog;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 二维码扫描界面
 */
@DelegateBind(presenter = QrCodeScanPresenter.class)
@Route(name = "二维码扫描", path = "/Login/ScanQRC")
@RouteDoc(desc = "二维码扫描界面", eg = "dorlania://Login/ScanQRC", minVer = "7.4.0")
public class QrCodeScanActivity extends BaseImmersionActivity<QrCodeScanPresenter, IQrCodeScanView> implements IQrCodeScanView {

    /**
     * Intent extra key that onActivityResult reads to get the chosen picture's path.
     */
    public static final String EXTRA_QRCODE_PIC_PATH = "params_qrcode_pic_path";

    /**
     * 3 * 60 * 1000 = 180000 ms; startSpot posts the timeout with this delay and stopSpot cancels
     * it.
     */
    private static final int SPOT_TIMEOUT_MS = 3 * 60 * 1000; //定位超时时间3分钟
    private static final String LOG_TAG = "QrCodeScanPage";

    /**
     * Shown as the explanation text when onCreate requests the camera permission.
     */
    private String cameraPermissionTip = "请在设置中开启相机权限，才能扫码登陆哦～";

    ZXingView cameraView;
    TextView tipView;
    QrCodeScanPresenter scanPresenter;

    //定位超时响应
    Handler handler = new Handler();
    /**
     * Posted by startSpot and removed by stopSpot. When it runs, showTip also calls stopSpot, so
     * spotting stays off until the tip is double clicked.
     */
    Runnable spotTimeoutTask = () -> showTip("长时间没有识别到二维码\n暂时关闭摄像头节省电量，双击框内重启");

    /**
     * Set once a picked image is sent for decoding. While it is true, startSpot(false) does
     * nothing; startSpot(true) and onPause clear it.
     */
    boolean picPending = false; //是否正在进行图片识别
    /**
     * Read by startCameraScan to choose between starting the camera and showing the permission
     * hint.
     */
    boolean cameraOpen = true; //摄像头是否开启
    /**
     * Once true it is not checked again, because the checks call hasCameraPermission only while it
     * is false.
     */
    boolean cameraAllowed = false; //是否允许控制摄像头
    boolean spotStarted = false; //是否开启定位

    /**
     * 对话框管理
     */
    private DialogLinkManager dialogManager;

    /**
     * Boxed flag that onResume unboxes, so it must stay non-null.
     */
    private Boolean permissionGranted = Boolean.FALSE; //是否获得权限

    /**
     * Cleared after the first onResume, so only later resumes restart the camera; the first start
     * comes from handlePermissionResult.
     */
    private boolean firstResume = true; //是否第一次调用onResume

    /**
     * 权限申请结果响应
     *
     * @param granted 是否通过
     */
    private void handlePermissionResult(Boolean granted) {
        MLog.logInfo(LOG_TAG, "showCameraPermission on result " + granted);
        // The Boolean is unboxed here. A grant records the flag so that later resumes can restart
        // the camera, and then starts it at once.
        if (granted) {
            permissionGranted = Boolean.TRUE;
            requestCameraPermission(true);
        } else {
            showPermissionHint();
        }
    }
    /**
     * Any failure of the permission request is treated like a denial and shows the hint.
     */
    private void handlePermissionError(Throwable throwable) {
        MLog.logErrorWithThrowable(LOG_TAG, "showCameraPermission onError", throwable);
        showPermissionHint();
    }

    /**
     * 初始化导航栏
     */
    private void initImmersionBar() {
        // Makes the status bar transparent with light icons and hides the navigation bar.
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .statusBarAlpha(0f)
                .statusBarColor(android.R.color.transparent)
                .statusBarDarkFont(false)
                .navigationBarAlpha(1f)
                .hideNavigationBar(true)
                .init();
    }

    /**
     * 显示漂浮提示消息
     * 并暂停扫描动画
     * @param msg 提示消息
     */
    private void showTip(String msg) {
        // Every tip stops spotting and cancels the timeout first; spotting resumes only through
        // startSpot.
        stopSpot();
        if (null != tipView) {
            tipView.setText(msg);
            tipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 扫码
     * 更新ui
     */
    private void startCameraScan() {
        // Clears the black background that stopSpot paints, so the live preview shows again.
        cameraView.getCameraPreview().setBackground(null);
        // When the camera is off, the permission hint is shown instead, and that also stops
        // spotting.
        if (cameraOpen) {
            long start = System.nanoTime();
            cameraView.startCamera();
            long now = System.nanoTime();
            //隐藏提示界面
            findViewById(R.id.permission_hint).setVisibility(View.INVISIBLE);
        } else {
            showPermissionHint();
        }
    }

    private boolean startCamera() {
        tipView.setVisibility(View.GONE);
        long start = System.nanoTime();
        if (null != cameraView) {
            if (!cameraAllowed) {
                cameraAllowed = hasCameraPermission();
            }
            cameraOpen = cameraAllowed;
            startCameraScan();
        } else {
            cameraOpen = false;
        }
        MLog.logPrintFormat(LOG_TAG, "startCamera mOpenCamera:%s, cost: %s", cameraOpen, System.nanoTime() - start);
        return cameraOpen;
    }

    /**
     * 开始二维码识别
     */
    private void startSpot(boolean fromUser) {
        //从界面控制开启，识别图片标志为true，则跳过开启定位
        if (fromUser || !picPending) {
            long start = System.nanoTime();
            // Starting clears the pending-picture flag, so later non-forced starts are no longer
            // blocked.
            picPending = false;
            cameraView.startSpot();
            cameraView.showScanRect();
            // Each start posts another timeout; stopSpot removes every pending post of this
            // runnable.
            handler.postDelayed(spotTimeoutTask, SPOT_TIMEOUT_MS);
            MLog.logPrintFormat(LOG_TAG, "startSpot force:%s, cost: %s", fromUser, System.nanoTime() - start);
        }
    }

    @Override
    public void showMessage(String msg) {
        // Messages go to the tip view, so showing one also stops spotting.
        showTip(msg);
    }

    private boolean hasCameraPermission() {
        return true;
    }

    /**
     * Appends a space after each argument, so "a" and "b" give "a b "; here it formats results for
     * the log.
     */
    public String joinArgs(String... args) {
        StringBuilder builder = new StringBuilder();
        for (String arg : args) {
            builder.append(arg);
            builder.append(" ");
        }
        return builder.toString();
    }

    /**
     * 返回上下文对象
     *
     * @return
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * 关闭进度对话框
     */
    @Override
    public void dismissProgress() {
        // Does nothing once onDestroy has cleared dialogManager.
        if (null != dialogManager) {
            dialogManager.dismissDialog();
        }
    }

    /**
     * 二维码扫描结果响应
     *
     * @param resultCode 当前返回结果
     *                   <code>
     *                   CODE_SUCCESS
     *                   CODE_TOAST_RESULT,
     *                   CODE_RESERVED_TWO,
     *                   CODE_INVALID_COLOR,
     *                   CODE_NETWORK_ERROR
     *                   CODE_LOGIN_QRCODE
     *                   </code>
     */
    @Override
    public void onScanResult(int resultCode, String... response) {
        MLog.logInfo(LOG_TAG, "onScanResult code: " + resultCode + ", arg: " + joinArgs(response));
        // CODE_RESERVED_TWO and any other unlisted code take no action.
        switch (resultCode) {
            case CODE_SUCCESS:
                // Vibrates only when the result carries no arguments.
                if (null == response || response.length == 0) {
                    vibrate();
                }
                break;
            case CODE_TOAST_RESULT:
                dismissProgress();
                // Expects at least one argument, which is the message to show.
                SingleToastUtil.showDefaultToast(response[0]);
                // Forced, so spotting restarts even while a picture decode is marked pending.
                startSpot(true);
                break;
            case CODE_INVALID_COLOR:
                dismissProgress();
                // Unlike the toast cases, spotting is not restarted here. The tip stays until the
                // user double clicks it, which calls requestCameraPermission(true).
                showMessage("该二维码不属于秒颜，无法识别\n请双击框内重新开启摄像头");
                break;
            case CODE_NETWORK_ERROR:
                dismissProgress();
                SingleToastUtil.showDefaultToast("网络不给力，请检查网络后重试");
                startSpot(true);
                break;
            case CODE_CAMERA_FAILED:
                cameraOpen = false;
                showPermissionHint();
                break;
            case CODE_LOGIN_QRCODE:
                dismissProgress();
                // start qrcode login activity
                Intent intent = new Intent(QrCodeScanActivity.this, QrCodeLoginActivity.class);
                // The first argument is passed on as the QR code id. A RESULT_OK return for
                // request code 1001 finishes this screen in onActivityResult.
                intent.putExtra("qrcodeId", response[0]);
                startActivityForResult(intent, CODE_LOGIN_QRCODE);
                break;
        }
    }

    /**
     * 开始二维码识别定位
     *
     * @param delayMs 延迟时间
     */
    private void scheduleSpot(boolean fromUser, long delayMs) {
        RxUtils.dispose(subscription);
        subscription = Single.timer(delayMs, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        delay -> {
                            if (startCamera()) {
                                startSpot(fromUser);
                            }
                        }, RxUtils.errorConsumer(LOG_TAG));

    }

    /**
     * 停止二维码识别定位
     */
    private void stopSpot() {
        long start = System.nanoTime();
        if (null != cameraView) {
            cameraView.stopSpot();
            // Paints the preview black; startCameraScan removes the colour again.
            cameraView.getCameraPreview().setBackgroundColor(Color.BLACK);
            cameraView.hideScanRect();
        }
        // Cancels the pending timeout so that it cannot fire after spotting has stopped.
        handler.removeCallbacks(spotTimeoutTask);
        MLog.logInfo(LOG_TAG, "stopSpot cost " + (System.nanoTime() - start));
    }

    /**
     * 显示权限开启提示界面
     */
    private void showPermissionHint() {
        // The hint path always stops spotting first, which also cancels the timeout.
        stopSpot();
        findViewById(R.id.permission_hint).setVisibility(View.VISIBLE);
    }

    private void requestCameraPermission(boolean fromUser) {
        // Any visible tip is hidden before the restart.
        tipView.setVisibility(View.GONE);
        // Only one async start is kept: the previous job is disposed before the new one is stored.
        RxUtils.dispose(subscription);
        // Runs on an io thread. It sets cameraOpen from cameraAllowed, or to false when there is
        // no scan view, and emits that value.
        subscription = Single.<Boolean>create(emitter -> {
                            long start = System.nanoTime();
                            if (null != cameraView) {
                                if (!cameraAllowed) {
                                    cameraAllowed = hasCameraPermission();
                                }
                                cameraOpen = cameraAllowed;
                                long now = System.nanoTime();
                            } else {
                                cameraOpen = false;
                            }
                            emitter.onSuccess(cameraOpen);
                        }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(
                        cameraOpen -> {
                            // Runs on the main thread; startCameraScan reads the field cameraOpen
                            // that the io step just set, not this parameter.
                            startCameraScan();
                        }
                )
                .subscribe(
                        cameraOpen -> {
                            // Spotting starts only when the camera opened and the view exists. It
                            // is forced, so picPending is ignored.
                            if (cameraOpen && null != cameraView) {
                                cameraView.getCameraPreview().surfaceCreated((SurfaceHolder) null);
                                startSpot(fromUser);
                            }
                        }, RxUtils.errorConsumer(LOG_TAG));

    }

    private void reportPageView() {
        // Reports a page-view analytics event under the logged-in uid.
        HiidoSDK.instance().reportEvent(LoginUtil.getLoggedUid(), "60140756", "n2212");
    }


    private void initRegionHint() {
        // Outside the mainland region, the hint text is replaced with a regional host name.
        if (!MYRegionUtils.isMainland()) {//港澳台用户需要添加域名hint
            TextView regionHint = (TextView) findViewById(R.id.region_hint);
            regionHint.setText("hk.app-site.example");
        }
    }

    private void initScanView() {
        // scanPresenter keeps the base class's presenter, which becomes the scan view's delegate.
        scanPresenter = mPresenter;
        cameraView = findViewById(R.id.scan_view);
        cameraView.setDelegate(scanPresenter);
        cameraView.showStartFlash(); //启动界面显示闪动
        cameraView.showScanAnimation(); //显示扫描动画
        tipView = findViewById(R.id.scan_tip);
        // The detector registers itself on the tip view, so a double click there restarts the
        // camera without keeping a reference here.
        new DoubleClickDetector(tipView, () -> requestCameraPermission(true));
    }


    private void initBackButton() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrCodeScanActivity.this.finish();
            }
        });
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Pulses for 200 ms, and does nothing if the service is unavailable.
            vibrator.vibrate(200);
        }
    }

    /**
     * Latest async camera job; each new job, onPause and onDestroy dispose it first.
     */
    private Disposable subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the init steps, because they look up views by id.
        setContentView(R.layout.page_qrc_scan);
        initBackButton();
        initScanView();
        initRegionHint();
        dialogManager = new DialogLinkManager(this);
        // Asks for the CAMERA permission asynchronously; handlePermissionResult or
        // handlePermissionError then starts the camera or shows the hint.
        new PermissionActivityResultLauncher(this).requestPermissionsAsync(this, cameraPermissionTip, this::handlePermissionResult, this::handlePermissionError, "QR", "android.permission.CAMERA");
        reportPageView();
        initImmersionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.logInfo(LOG_TAG, "onResume ");
        // Restarts the camera on later resumes only after a grant, because onPause stopped it.
        if (permissionGranted && !firstResume) {
            requestCameraPermission(true);
        }
        firstResume = false;
    }

    @Override
    public void onPause() {
        // Cancels any start that is still running, so it cannot restart the camera after it is
        // stopped below.
        RxUtils.dispose(subscription);
        stopSpot();
        if (null != cameraView) {
            cameraView.stopCamera();
        }
        // A pending picture mark does not survive leaving the screen.
        picPending = false;
        super.onPause();
        MLog.logInfo(LOG_TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        RxUtils.dispose(subscription);
        if (null != handler) {
            // A null token removes every pending callback, including the spot timeout.
            handler.removeCallbacksAndMessages(null);
        }
        if (null != cameraView) {
            cameraView.destroy();
        }
        dismissProgress();
        // Cleared so that showProgress recreates it if it is called later.
        dialogManager = null;
        super.onDestroy();
        MLog.logInfo(LOG_TAG, "onDestroy");
    }

    @Override
    public void showProgress() {
        // Created on demand, because onDestroy sets it to null.
        if (null == dialogManager) {
            dialogManager = new DialogLinkManager(this);
        }
        dialogManager.showDialog(new ProgressDialog());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MLog.logPrintFormat(LOG_TAG, "onActivityResult requestCode:%s", requestCode);
        //如果是选择图片则解析图片二维码
        if (requestCode == REQUEST_CODE_QRCODE_PIC
                && resultCode == RESULT_OK
                && data != null) {
            // Read only for the picture request with RESULT_OK and non-null data; an empty path is
            // ignored.
            String picturePath = data.getStringExtra(EXTRA_QRCODE_PIC_PATH);
            MLog.logPrintFormat(LOG_TAG, "select pic scan path:%s", picturePath);
            if (!TextUtils.isEmpty(picturePath)) {
                // The decode goes to the presenter. picPending then stops non-forced starts from
                // resuming spotting until a forced start or onPause clears it.
                scanPresenter.decodeQrCode(picturePath);
                picPending = true;
            }
        } else if (requestCode == CODE_LOGIN_QRCODE && resultCode == RESULT_OK) {
            // A successful return from the QR login screen closes the scan screen too.
            finish();
        }
    }
}
