/*
 * Tracks the push tokens this device gets from a vendor system channel, a third-party channel and
 * the app's own channel, and keeps re-requesting the missing ones. initPush acts only on its first
 * call. It stores the context and registers an observer on PushTokenDispatcher that sorts each
 * incoming token into one of three volatile fields by type. In the main process it then starts a
 * 15-second timer whose ReInitTask re-runs registration for missing tokens, reloads the tickets
 * and checks registration state. In other processes only the third-party channel is registered,
 * after a delay.
 */
package com.yy.pushsvc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.duowan.appupdatelib.utils.CommonUtils2;
import com.heytap.msp.push.HeytapPushManager;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.dispatch.PushTokenDispatcher;
import com.yy.pushsvc.msg.TicketInfo;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.PushTokenStateCheck;
import com.yy.pushsvc.thirdparty.PushUmengNotificationHandler;
import com.yy.pushsvc.thirdparty.ThirdPartyPushType;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 客户端Yy push管理器
 */
final class PushTokenRegister implements IPushTokenRegister {
    private static final String TAG = "PushTokenRegister-lite";

    /**
     * Filled on a pool thread by initYYPush and null until that has run, like mAccountTicket
     * below.
     */
    private byte[] mTicket = null;
    private byte[] mAccountTicket = null;

    //已注册、需检查状态的推送类型
    private Set<String> mCheckSet;
    //其他三方推送token
    private volatile String mOtherToken;
    //系统推送token
    private volatile String mSystemToken;
    //yy应用自己的推送token
    private volatile String mYYToken;
    //初始化次数，限制检查重新注册
    private static AtomicInteger mInitCount = new AtomicInteger(0);
    /**
     * Set by initSystemPush, true only when some vendor branch added an entry to mCheckSet; while
     * false, ReInitTask does not wait for a system token. Static, so all instances share it.
     */
    private static boolean mSupportSysToken;
    /**
     * Static guard that makes initPush act once per process across instances; networkChange also
     * does nothing until it is set.
     */
    private static boolean mIsInited;
    /**
     * Created lazily by startCheckTokenTimer and cancelled and nulled by stopCheckTokenTimer, so a
     * later start builds a fresh timer and task.
     */
    private Timer mReInitTokenTimer;
    private TimerTask mReInitTokenTask;
    private Context mContext;
    private int mAppKey;

    /**
     * All three tokens start null, which ReInitTask reads as not yet registered; the check set is
     * copy-on-write, so iterating it never meets a concurrent-modification error from the timer
     * thread's clear or add.
     */
    public PushTokenRegister() {
        mOtherToken = null;
        mSystemToken = null;
        mYYToken = null;
        mCheckSet = new CopyOnWriteArraySet<String>();
    }

    /**
     * 初始化其他推送
     */
    private void initOtherPush(final Context context, boolean isMainProcess) {
        PushLog.log(TAG, CommonUtils2.concatWithBoolean("initOtherPush, isMainProcess=", isMainProcess));
        // In the main process the third-party channel registers at once and joins the state-check
        // set; elsewhere it is posted to the main looper 5000 ms later and is not added to the
        // set.
        if (isMainProcess) {
            RegisterUpush.register(context, isMainProcess);
            mCheckSet.add("Umeng");
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    RegisterUpush.register(context, false);
                }
            }, 5000);
        }
    }

    /**
     * 初始化系统推送
     */
    private void initSystemPush(Context context, boolean isMainProcess) {
        PushLog.log(TAG, CommonUtils2.concatWithBoolean("initSystemPush, isMainProcess=", isMainProcess));
        // Clearing first means the set holds only what this round registers. The checks below are
        // an else-if chain, so only the first one that matches registers a channel, even on a
        // device that would pass several.
        mCheckSet.clear();
        if (AppPackageUtil.isSupportMipush(context)) {
            //小米
            new RegisterXiaomi().register(context);
            //监控指标
            PushReporter.getInstance().reportReturnCodeToMetrics(
                    "Mitokenstate",
                    "MiTokenReqCnt");
            //hidio日志统计
            PushReporter.getInstance().newReportSucEvtToHiido(0, "RegisterXiaomiPush", null);

            mCheckSet.add("Xiaomi");
        } else if (AppPackageUtil.isSupportHms(context)) {
            //华为HMS
            new RegisterHms().register(context);
            //hidio日志统计
            PushReporter.getInstance().newReportSucEvtToHiido(0, "RegisterHuaweiPush", null);
            //监控指标
            PushReporter.getInstance().reportReturnCodeToMetrics(
                    "Hntokenstate",
                    "HwTokenReqCnt");
            mCheckSet.add("HUAWEI");
        } else if (AppPackageUtil.isSupportHonor(context)) {
            //honor荣耀
            new RegisterHonor().register(context);
            //hidio日志统计
            PushReporter.getInstance().newReportSucEvtToHiido(0, "RegisterHonorPush", null);
            //监控指标
            PushReporter.getInstance().reportReturnCodeToMetrics(
                    "Hwtokenstate",
                    "HnTokenReqCnt");
            mCheckSet.add("HONOR");
        } else if (AppPackageUtil.isSupportOpush(context)) {
            //OPPO
            String romVersion = AppPackageUtil.getSystemPropertyValue("ro.build.version.opporom");
            PushReporter.getInstance().newReportSucEvtToHiido(0, "RegisterOppoPush", romVersion, null);
            //监控指标
            PushReporter.getInstance().reportReturnCodeToMetrics(
                    "Oppotokenstate",
                    "OppoTokenReqCnt");
            new RegisterOppo().register(context, true);
            mCheckSet.add("OPPO");
        } else if (AppPackageUtil.isSupportMeizuPush(context)) {
            //Meizu
            //hidio日志统计
            PushReporter.getInstance().newReportSucEvtToHiido(0, "RegisterMeizuPush", null);
            //监控指标
            PushReporter.getInstance().reportReturnCodeToMetrics(
                    "Meizutokenstate",
                    "MeizuTokenReqCnt");
            new RegisterMeizu().register(context);
            mCheckSet.add("Meizu");
        } else if (AppPackageUtil.isSupportVivoPush(context)) {
            // Only this branch is wrapped, so a failure here is logged and leaves "vivo" out of
            // the set; if it was the only candidate, mSupportSysToken ends up false.
            try {
                //Vivo
                //hidio日志统计
                PushReporter.getInstance().newReportSucEvtToHiido(0, "RegisterVivoPush", null);
                //监控指标
                PushReporter.getInstance().reportReturnCodeToMetrics(
                        "Vivotokenstate",
                        "VivoTokenReqCnt"
                );
                new RegisterVivo().register(context);
                mCheckSet.add("vivo");
            } catch (Throwable throwable) {
                PushLog.log(TAG, CommonUtils2.concatWithThrowable(".registerThirdPartyPush register vivo push Throwable:", throwable));
            }
        }
        // Example: no check matched, so the set is empty, this is false, and ReInitTask stops
        // waiting for a system token.
        mSupportSysToken = !mCheckSet.isEmpty();
    }

    /**
     * Only the main process loads tickets. The task reads mContext, so initPush must have run
     * first; getBytes uses the platform default charset.
     */
    public void initYYPush(final boolean isMainProcess) {
        if (isMainProcess) {
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    PushLog.log(TAG, "initYYPush asyn run");
                    mTicket = AppPackageUtil.getRegisterTicket(mContext).getBytes();
                    mAccountTicket = AppPackageUtil.getAccountTicket(mContext).getBytes();
                    PushLog.log("PushMgr.init start and bindservice");
                }
            });
        } else {
            PushLog.log(TAG, "initYYPush not in main process");
        }
    }

    /**
     * A TimerTask can be scheduled only once, so a second call before stopCheckTokenTimer would
     * make Timer.schedule throw IllegalStateException; initPush's guard keeps it to one call. The
     * first run is immediate, then one every 15000 ms.
     */
    private void startCheckTokenTimer(final boolean isMainProcess) {
        if (mReInitTokenTask == null) {
            mReInitTokenTask = new ReInitTask(mContext, isMainProcess);
        }
        if (mReInitTokenTimer == null) {
            mReInitTokenTimer = new Timer("YY_Push_ChkuPush_Timer");
        }
        mReInitTokenTimer.schedule(mReInitTokenTask, 0, 15 * 1000);
    }

    /**
     * Called from ReInitTask.run on the timer's own thread: the current run finishes and no later
     * run starts. Nulling the fields lets startCheckTokenTimer build new objects, though
     * mInitCount keeps its value.
     */
    private void stopCheckTokenTimer() {
        PushLog.log(TAG, "stopCheckTokenTimer");
        if (mReInitTokenTask != null) {
            mReInitTokenTask.cancel();
            mReInitTokenTask = null;
        }
        if (mReInitTokenTimer != null) {
            mReInitTokenTimer.cancel();
            mReInitTokenTimer = null;
        }
    }

    @Override
    public void requestNotificationPermission() {
        // Uses the context saved by initPush, so before initPush this passes null to
        // isSupportOpush.
        Context context = mContext;
        //oppo请求通知权限
        if (AppPackageUtil.isSupportOpush(context)) {
            PushLog.log("PushMgr.requestNotificationPermission oppo");
            HeytapPushManager.requestNotificationPermission();
        }
    }

    @Override
    public void networkChange(Context context) {
        // Ignored until initPush has run; on a working network it reloads the tickets if this is
        // the main process.
        if (mIsInited) {
            if (NetUtil.isNetworkAvailable(context)) {
                boolean isMainProcess = AppPackageUtil.isMainProcess(context);
                initYYPush(isMainProcess);
            }
        }
    }


    @Override
    public boolean bindByRemoteService(TicketInfo ticketInfo) {
        // Binding through a remote service always reports false here.
        return false;
    }


    /**
     * 解除绑定，暂不支持
     */
    @Override
    public boolean unBindByRemoteService(String unBindFrom) {
        return false;
    }


    /**
     * APP首次启动向推送服务器注册
     */
    @Override
    public void initPush(Context context) {
        if (mIsInited) {
            PushLog.log(TAG, "initPush already init");
            return;
        }
        // mContext is stored before the timer starts because the task, initYYPush and
        // requestNotificationPermission all read it.
        mContext = context;
        mIsInited = true;
        mAppKey = AppPackageUtil.getAppKey(context);
        PushTokenDispatcher.getInstance().addTokenObserver(new YYPushToken.IPushTokenDelegate() {
            @Override
            public void onRegister(String type, String token) {
                // Checks run in this order, so a type matching the system check never reaches the
                // others; "yypush" goes to mYYToken, and any other type is logged and dropped.
                if (ThirdPartyPushType.isSysTokenType(type)) {
                    mSystemToken = token;
                } else if (ThirdPartyPushType.isThirdpartyTokenType(type)) {
                    mOtherToken = token;
                } else if ("yypush".equals(type)) {
                    mYYToken = token;
                } else {
                    PushLog.log(TAG, " unknown token type = " + type);
                }
            }
        });
        boolean isMainProcess = AppPackageUtil.isMainProcess(context);
        if (isMainProcess) {
            //主进程里面登陆定时器，超过5次，取消注册定时器
            startCheckTokenTimer(isMainProcess);
        } else {
            //注册第三方token
            initOtherPush(context, false);
        }

    }

    @Override
    public void onResume(Context context) {
    }

    @Override
    public void preInitPush(Context context) {
        // Delegates with no extra data.
        preInitPush(context, null);
    }

    /**
     * 初始化推送sdk
     * 初始化umeng的信息
     */
    public void preInitPush(final Context context, Bundle data) {
        // The Bundle is not read; registration runs on a pool thread so the caller returns at
        // once.
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                PushUmengNotificationHandler.register(context);
            }
        });
    }

    /**
     * Inner class, so run reads and writes the outer token fields, mCheckSet and timer directly;
     * it keeps its own copy of the context and the process flag.
     */
    public class ReInitTask extends TimerTask {
        private Context mContext;
        private boolean isMainPro;

        public ReInitTask(Context context, boolean isMainProcess) {
            mContext = context;
            isMainPro = isMainProcess;
        }

        @Override
        public void run() {
            // Renames the timer thread on each run so its log lines are identifiable.
            Thread.currentThread().setName("YY_Push_ChkuPush");
            // When no system channel is marked as supported, the system token counts as present.
            // mSupportSysToken starts false and is only set by initSystemPush, so this holds until
            // a round has run it.
            boolean isHadSysToken = true;
            if (mSupportSysToken) {
                if (StringUtil.isNullOrEmpty(mSystemToken)) {
                    isHadSysToken = false;
                }
            }
            boolean isHadThirdPartyToken = true;
            if (StringUtil.isNullOrEmpty(mOtherToken)) {
                isHadThirdPartyToken = false;
            }

            // getAndIncrement returns 0 on the first run, so runs counted 0 to 4 may register and
            // the run counted 5 stops the timer. Example: tokens never arrive, giving five
            // registration rounds about 15 s apart, then a stop.
            int cnt = mInitCount.getAndIncrement();
            if (cnt >= 5 || (isHadSysToken && isHadThirdPartyToken)) {
                stopCheckTokenTimer();
                return;
            }

            // Without a network the round is still counted, because the counter was already
            // incremented.
            if (NetUtil.isNetworkAvailable(mContext)) {
                //第三方token为空时重新注册
                if (mOtherToken == null) {
                    PushLog.log(TAG, "thirdparty token is nul, register again!");
                    // When both run, initSystemPush comes after this and clears mCheckSet, so the
                    // state check below sees only what that call added.
                    initOtherPush(mContext, isMainPro);
                }
                //系统token为空时重新注册
                if (mSystemToken == null) {
                    PushLog.log(TAG, "system token is nul, register again!");
                    initSystemPush(mContext, isMainPro);
                }
                // Tickets are reloaded every round that has a network.
                initYYPush(isMainPro);
                //检查各推送的注册状态
                if (!mCheckSet.isEmpty()) {
                    // Skipped when no channel was added to the set in this process.
                    PushTokenStateCheck.getInstance().doStateCheck(mCheckSet);
                }
            }
        }
    }
}
