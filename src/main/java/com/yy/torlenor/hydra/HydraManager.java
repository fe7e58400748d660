/*
 * Runs the Hydra login for the SDK and fans its outcomes out to registered IHydraAPLoginCallback
 * listeners. anonHydraLogin logs in with a fixed uid and an anonymous token. hydraLogin requires
 * an existing YY login and builds its token from the current OTP, uid and user region. Both log
 * out of Hydra first and receive success or failure through a Hydra.Completion. initHydraDelegate
 * hooks Hydra's state events, forwarding re-auth requests to AuthHandleProxy and kick-offs to the
 * same listener set.
 */
package com.yy.torlenor.hydra;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.renvaza.Code;
import com.renvaza.Hydra;
import com.renvaza.Token;
import com.yy.torlenor.YYAuthSDK;
import com.yy.torlenor.callback.AuthHandleProxy;
import com.yy.torlenor.callback.AuthLoginCommonProxy;
import com.yy.torlenor.callback.IAuthCallback;
import com.yy.torlenor.callback.IAuthLoginCommonCallback;
import com.yy.torlenor.callback.IHydraAPLoginCallback;
import com.yy.torlenor.entity.AccountLoginRsp;
import com.yy.torlenor.entity.UdbUserInfo;
import com.yy.torlenor.http.HttpManager;
import com.yy.torlenor.jni.AUtils;
import com.yy.torlenor.utils.Constant;
import com.yy.torlenor.utils.Global;
import com.yy.torlenor.utils.SharedPreferencesHelper;
import com.yy.torlenor.utils.ThreadPoolMgr;

import java.util.HashSet;

import tv.athena.klog.api.KLog;

public enum HydraManager {
    INSTANCE;

    private String TAG = "udbAuth-HydraManager";

    /**
     * Every add, remove and loop holds this set's lock. The loops iterate over a copy, so a
     * listener may add or remove listeners from inside its own callback.
     */
    private final HashSet<IHydraAPLoginCallback> callbacks = new HashSet<IHydraAPLoginCallback>();

    HydraManager() {
    }

    public void addHydraListener(IHydraAPLoginCallback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    public void removeHydraListener(IHydraAPLoginCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /**
     * 匿名登录海王
     */
    public void anonHydraLogin() {
        KLog.debug(TAG, "anonHydraLogin");
        Hydra.logout();
        // The anonymous login uses uid 1, the bytes of "Anonymous" as token data, and 10 as the
        // first Token argument, where hydraLogin passes 11.
        long uid = 1;
        String region = Global.getRegion();
        String guid = "Anonymous";
        Token token = new Token(
                10,
                guid.getBytes(),
                region,
                AUtils.getDeviceId(Global.getContext()));
        Hydra.login(uid, token, new Hydra.Completion() {

            @Override
            public void onFailed(Code code) {
                synchronized (callbacks) {
                    for (IHydraAPLoginCallback callback : new HashSet<IHydraAPLoginCallback>(callbacks)
                    ) {
                        // Anonymous failures pass Hydra's numeric code and its description, unlike
                        // hydraLogin, which passes the current uid and the code's string form.
                        callback.onLoginFail(code.getValue(), code.getDesc());
                    }
                }
                KLog.debug(TAG, "Anony Hydra.login onFailed: " + code.toString());
            }

            @Override
            public void onSuccess() {
                synchronized (callbacks) {
                    for (IHydraAPLoginCallback callback : new HashSet<IHydraAPLoginCallback>(callbacks)
                    ) {
                        // The uid reported here is whatever Hydra holds after login, not
                        // YYAuthSDK's uid.
                        callback.onLoginSuccess(Hydra.getUserId());
                    }
                }
                KLog.debug(TAG, "Anony Hydra.login onSuccess");
            }
        });
    }



    /**
     * 登录海王
     */
    public void hydraLogin() {
        // Without an SDK login there is no uid or OTP to build a token from, so the call only logs
        // and returns.
        if (!YYAuthSDK.INSTANCE.isLogin()) {
            KLog.debug(TAG, "please login first");
            return;
        }

        KLog.debug(TAG, "hydraLogin");
        // hydraAPLoginStart, hydraAPLoginEnd and hydraAPLoginFail bracket the Hydra step as
        // onLoginElapsedEvent results. The failure marker carries Hydra's code as its result code.
        AuthLoginCommonProxy.Instance.onAuthLoginRes(IAuthLoginCommonCallback.AuthType.onLoginElapsedEvent, "hydraAPLoginStart");
        // Any existing Hydra session is dropped before logging in again, as in anonHydraLogin.
        Hydra.logout();
        Token token;
        String region = "";
        UdbUserInfo userInfo = YYAuthSDK.INSTANCE.getUserInfo();
        if (userInfo != null) {
            region = userInfo.region;
        }
        // Global's region is filled from the user's region only when Global has none, so an
        // existing region is kept. The token still uses the user's region, which stays empty when
        // getUserInfo returns null.
        if (TextUtils.isEmpty(Global.getRegion()) && !TextUtils.isEmpty(region)) {
            Global.setRegion(region);
        }
        token = new Token(
                11,
                YYAuthSDK.INSTANCE.getOTP(),
                region,
                AUtils.getDeviceId(Global.getContext()));
        Hydra.login(YYAuthSDK.INSTANCE.getUid(), token, new Hydra.Completion() {

            @Override
            public void onFailed(Code code) {
                synchronized (callbacks) {
                    for (IHydraAPLoginCallback callback : new HashSet<IHydraAPLoginCallback>(callbacks)
                    ) {
                        // Listeners get YYAuthSDK.sCurrentUid as the first argument here, not a
                        // Hydra error code.
                        callback.onLoginFail(YYAuthSDK.sCurrentUid, code.toString());
                    }
                }
                KLog.debug(TAG, "Hydra.login onFailed: " + code.toString());
                AuthLoginCommonProxy.Instance.onAuthLoginRes(IAuthLoginCommonCallback.AuthType.onLoginElapsedEvent.setResCode(code.getValue() + ""), "hydraAPLoginFail");
            }

            @Override
            public void onSuccess() {
                synchronized (callbacks) {
                    for (IHydraAPLoginCallback callback : new HashSet<IHydraAPLoginCallback>(callbacks)
                    ) {
                        callback.onLoginSuccess(YYAuthSDK.sCurrentUid);
                    }
                }
                KLog.debug(TAG, "Hydra.login onSuccess");
                AuthLoginCommonProxy.Instance.onAuthLoginRes(IAuthLoginCommonCallback.AuthType.onLoginElapsedEvent, "hydraAPLoginEnd");
            }
        });
        // 请求最新手机反诈状态
        HttpManager.INSTANCE.antiGetSdkCodeReq(Constant.getAntiUrl());
        // 缓存最新反诈状态到本地SharedPreferences
        ThreadPoolMgr.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The task stores whatever mobile status HttpManager holds when it runs. If no
                // credentials are cached for the current uid, nothing is written.
                String mobileStatus = HttpManager.INSTANCE.getMobileStatus();
                SharedPreferencesHelper spHelper = SharedPreferencesHelper.INSTANCE;
                AccountLoginRsp credentials = spHelper.getCredentials(YYAuthSDK.INSTANCE.getUid());
                if (credentials != null) {
                    credentials.setMobileStatus(mobileStatus);
                    // The updated credentials are written back as Gson JSON, with false as the
                    // second argument.
                    spHelper.saveCredentials(new Gson().toJson(credentials), false);
                }
            }
        });
    }

    /**
     * 注册海王回调
     */
    public void initHydraDelegate() {
        // Each call passes a new delegate to Hydra.addDelegate. State and connection changes are
        // only logged, and server timestamp sync does nothing.
        Hydra.addDelegate(new Hydra.Delegate() {

            @Override
            public void onStateChanged(Hydra.State oldState, Hydra.State newState) {
                KLog.debug(TAG, "onStateChanged: state: " + oldState + ", state1: " + newState + ",uid: " + Hydra.getUserId());
            }

            @Override
            public void onReAuth() {
                // token过期重新拉取token
                KLog.debug(TAG, "onReAuth");
                // Token expiry reaches AuthHandleProxy as an onReAuth result with an empty
                // message.
                AuthHandleProxy.Instance.onAuthRes(IAuthCallback.AuthType.onReAuth, "");
            }

            @Override
            public void onConnectionChanged(Hydra.ConnectionState connectionState) {
                KLog.debug(TAG, "onConnectionChanged: " + connectionState.toString());
            }

            @Override
            public void onKickoff(int code, String desc) {
                KLog.debug(TAG, "onKickoff: i：" + code + ",s: " + desc);
                synchronized (callbacks) {
                    for (IHydraAPLoginCallback callback : new HashSet<IHydraAPLoginCallback>(callbacks)
                    ) {
                        // Kick-off codes and descriptions reach the same listeners that receive
                        // login results.
                        callback.onKickoff(code, desc);
                    }
                }
            }

            @Override
            public void onSyncServerTimestamp(long timestamp) {
                // 同步服务端的时间戳
            }
        });
    }
}
