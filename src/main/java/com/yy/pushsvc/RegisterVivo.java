package com.yy.pushsvc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.util.VivoPushException;
import com.yy.pushsvc.dispatch.PushTokenDispatcher;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.PushTokenStateCheck;
import com.yy.pushsvc.util.PushLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registers with vivo push on a private handler thread and keeps reposting RegisterRunnable
 * through mHandler until a regId arrives.
 */
class RegisterVivo
{
    Handler mHandler = null;
    private HandlerThread mHandlerThread = null;
    Runnable mRegisterRunnable = null;
    AtomicInteger tryCount = new AtomicInteger(0);
    private static final String TAG = "RegisterVivo";

    public RegisterVivo()
    {
        mHandler = null;
        mHandlerThread = new HandlerThread("registerVivo");
        mRegisterRunnable = null;
        // The thread must be started before getLooper, which returns null for an unstarted thread.
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * The context is not used; errCode is reported as a failure event on every call.
     */
    final void registerFailed(Context context,String errCode){
        PushReporter.getInstance().newReportFailEvtToHiido(0L, "VivoCallbackEvt", "", errCode, "");
    }

    final void registerSuccess(Context context, String regId) {
        if (context != null && regId != null) {
            // Messages already due still run, but later posts to mHandler are dropped, so no further
            // retry runs after success.
            mHandlerThread.quitSafely();
            //1、状态上报
            PushTokenStateCheck.getInstance().addRegisterTokenState("vivo", true, null, null, "700");
            //2、回调
            PushTokenDispatcher.getInstance().dispatcherToken(context, "vivo", regId);
            YYPushToken.IYYPushTokenCallback yyCallback = YYPushCallBackManager.getInstance().getPushTokenCallBack();
            // For example, regId = "abc" gives "vivo:abc".
            String fullToken = "vivo" + ":" + regId;
            if (yyCallback != null) {
                yyCallback.onSuccess(fullToken);
                PushReporter.getInstance().newReportSucEvtToHiido(0L, "VivoCallbackEvt", null);
                PushLog.log(TAG, "IYYPushTokenCallback.onSuccess, token = " + fullToken);
            } else {
                PushReporter.getInstance().newReportFailEvtToHiido(0L, "VivoCallbackEvt", "", "no callback", "");
                PushLog.log(TAG, "IYYPushTokenCallback is null");
            }
        } else {
            // A null context or token reports nothing and leaves the thread and any pending retry
            // running.
            PushLog.log(TAG, "registerSuccess, ctx=" + context + ",token=" + regId);
        }
    }

    /**
     * mRegisterRunnable is built once, so later calls reuse the first context, while each call initializes the
     * client again and posts another run.
     */
    public void register (final Context context) throws VivoPushException {
        // 设置隐私状态
        if (mRegisterRunnable == null) {
            mRegisterRunnable = new RegisterRunnable(this, context);
        }
        PushConfig.Builder builder = new PushConfig.Builder();
        builder.agreePrivacyStatement(true);
        PushClient.getInstance(context).initialize(builder.build());
        mHandler.post(mRegisterRunnable);
    }

    // 打开vivo push并在回调中获取regId，失败时由StateListener重新投递
    static class RegisterRunnable implements Runnable {
        final RegisterVivo registerVivo;
        final Context context;

        RegisterRunnable(RegisterVivo registerVivo, Context context) {
            this.registerVivo = registerVivo;
            this.context = context;
        }

        @Override
        public void run() {
            PushClient.getInstance(context).turnOnPush(new StateListener(this));
        }
    }

}
