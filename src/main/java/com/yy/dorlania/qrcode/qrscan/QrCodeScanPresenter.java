/*
 * Turns scanned or decoded QR text into results for the IQrCodeScanView. Camera scans arrive
 * through onScanQRCodeSuccess, and picture files through decodeQrCode, which decodes on an io
 * thread and returns to the main thread; both end in processScanResult. That method rejects empty
 * text or no network, and for login URLs it stores qrcodeId and state, reports the state, and
 * starts a scan login. The login's outcome returns as bus events, bound in onCreate and unbound in
 * onDestroy. Every outcome reaches the view as a numeric code plus text.
 */
package com.yy.dorlania.qrcode.qrscan;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lib_zxing.qrcode.QRCodeDecoder;
import com.lib_zxing.qrcode.QRCodeView;
import com.yy.android.sniper.annotation.inject.BusEvent;
import com.yy.android.sniper.api.event.EventBinder;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.luoxi.framework.service.CoreFactory;
import com.yy.luoxi.framework.service.cores.IBaseHiidoStatisticCore;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.framework.mvp.MvpPresenter;
import com.yy.mobile.plugin.main.events.IAuthClient_onScanLoginFail_EventArgs;
import com.yy.mobile.plugin.main.events.IAuthClient_onScanLoginSuccess_EventArgs;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.NetworkUtils;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.perf.CommonPref;
import com.yy.torlenor.YYAuthSDK;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeScanPresenter extends MvpPresenter<IQrCodeScanView> implements QRCodeView.Delegate {

    private static final String TAG = "QrCodeScanPresenter";
    /**
     * A login code must start with one of these two prefixes; see isLoginQrUrl.
     */
    private static final String mainSiteUrl = "https://app.example";
    private static final String hkSiteUrl = "https://hk.app.example";

    private EventBinder eventBinder;
    /**
     * Kept from the scan until the success event, which sends it to the view; a later login scan
     * overwrites it.
     */
    private String qrcodeId = "";
    private String extraInfo = "";
    private String state = "";

    private static boolean isLoginQrUrl(@NonNull String content) {
        return (content.startsWith(mainSiteUrl) || content.startsWith(hkSiteUrl))
                && Uri.parse(content) != null
                && !FP.isEmptyText(Uri.parse(content).getQueryParameter("qrcodeId"));
    }

    @BusEvent
    public void onScanLoginFail(IAuthClient_onScanLoginFail_EventArgs arg) {
        // Code 1 is also sent for empty or undecodable codes, with a different message.
        if (getView() != null) {
            getView().onScanResult(1, "扫码登录失败，请重试");
        }
    }

    @BusEvent
    public void onScanLoginSuccess(IAuthClient_onScanLoginSuccess_EventArgs arg) {
        if (getView() != null) {
            // Code 1001 carries the qrcodeId stored by processScanResult, not data from the event.
            getView().onScanResult(1001, qrcodeId);
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        onEventBind();
        MLog.logInfo(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onEventUnBind();
        MLog.logInfo(TAG, "onDestroy");
    }

    @Override
    public void onEventBind() {
        super.onEventBind();
        // The binder is created once and reused on later binds.
        if (eventBinder == null) eventBinder = new QrCodeScanPresenter$$EventBinder();
        eventBinder.bindEvent(this);
    }

    @Override
    public void onEventUnBind() {
        super.onEventUnBind();
        if (eventBinder != null) eventBinder.unBindEvent();
    }

    @Override
    public void onCameraStateChanged(boolean open) {

    }

    /**
     * 打开相机失败
     */
    @Override
    public void onScanQRCodeOpenCameraError() {
        MLog.logInfo(TAG, "onScanQRCodeOpenCameraError");
        if (getView() != null) {
            getView().onScanResult(-1, "打开相机出错");
        }
    }

    /**
     * 扫码解析成功
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        MLog.logInfo(TAG, "detected qrcode : " + result);
        if (getView() != null) {
            // Code 0 goes out before processing, so the view hears of a detection even if
            // processing then rejects the text.
            getView().onScanResult(0);
            processScanResult(result);
        }
    }

    private boolean hasScanned = false;
    private boolean isLoginPending = false;

    /**
     * 处理扫码结果
     */
    private void processScanResult(String result) {
        MLog.logInfo(TAG, "processScanResult result: " + result);
        // Without a view nothing is processed, so no login is started.
        if (getView() == null) return;

        if (TextUtils.isEmpty(result)) {
            getView().onScanResult(1, "很抱歉，无效二维码");
            return;
        }

        // 判断网络
        boolean hasNet = NetworkUtils.isNetworkAvailable(BasicConfig.getInstance().getAppContext());
        if (!hasNet) {
            // Code 4 with an empty message means no network; the login request is not made.
            getView().onScanResult(4, "");
            return;
        }

        if (isLoginQrUrl(result)) {
            qrcodeId = Uri.parse(result).getQueryParameter("qrcodeId");
            // state is null when the URL has no state parameter; reportYyanchorState skips null or
            // empty state.
            state = Uri.parse(result).getQueryParameter("state");
            reportYyanchorState();
            // The uid is passed as text; success or failure comes back through the bound bus
            // events.
            YYAuthSDK.INSTANCE.qrLoginScan(qrcodeId, String.valueOf(LoginUtil.getLoggedUid()));
        } else {
            // 其他类型
            getView().onScanResult(3, result);
        }
    }

    private void reportYyanchorState() {
        try {
            if (state != null && !state.isEmpty()) {
                // state must be JSON object text; otherwise the JSONException is logged and
                // nothing is stored or reported.
                JSONObject stateRavel = new JSONObject(state);
                // optString yields an empty string when the key is missing, and that empty value
                // is still stored and reported.
                String yyanchor = stateRavel.optString("yyanchor");
                // The key includes the uid, e.g. uid 123 gives "yyanchor-123".
                CommonPref.getInstance().putAndRegisterClear("yyanchor-" + LoginUtil.getLoggedUid(), yyanchor, "yyanchor-" + LoginUtil.getLoggedUid());
                Property property = new Property();
                property.putString("user_type", yyanchor);
                CoreFactory.getService(IBaseHiidoStatisticCore.class).reportEvent("60141859", property);
            }
        } catch (JSONException je) {
            MLog.logErrorWithThrowable(TAG, "processQrState error", je);
        }
    }

    /**
     * 解析图片中的二维码
     */
    public void decodeQrCode(final String picturePath) {
        if (getView() != null) {
            // Code 0 with the path is sent before decoding starts.
            getView().onScanResult(0, picturePath);

            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    String result = QRCodeDecoder.decodeQRCode(picturePath);
                    // RxJava 2 does not accept null in onNext, so a failed decode becomes an empty
                    // string and is handled in onNext.
                    if (result == null) {
                        result = "";
                    }
                    emitter.onNext(result);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String result) {
                            MLog.logInfo(TAG, "detected qrcode : " + result);
                            // With an empty result but no view, processScanResult is still called
                            // and returns at its own view check.
                            if (TextUtils.isEmpty(result) && getView() != null) {
                                getView().onScanResult(1, "很抱歉，没有可识别二维码", picturePath);
                                return;
                            }

                            processScanResult(result);
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (getView() != null) {
                                // Exceptions thrown by the decoder arrive here; code -1 is the
                                // same code sent on a camera error, with the path added.
                                getView().onScanResult(-1, e.getMessage(), picturePath);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }


    }

}
