/*
 * Serves as the single entry point of the push SDK: it starts push setup, binds and unbinds the
 * user account for push, and passes message, click, display and permission events on to the
 * reporter. Everything is kept in static fields: context, database helper, init flag and cached
 * ticket, so all callers see the same state. Call init, or preInit and then init, before anything
 * else: appBind and appUnbind return false while no context is set, and onResume does nothing
 * before init. Most of the work runs on the shared PushThreadPool, so a method can return before
 * its persistence or reporting has finished.
 */
package com.yy.pushsvc;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.hiidostatis.inner.util.hdid.DeviceProxy;
import com.yy.pushsvc.base.AppInfo;
import com.yy.pushsvc.base.OptionConfig;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.facknotification.FackManager;
import com.yy.pushsvc.facknotification.FakeNotificationConfig;
import com.yy.pushsvc.msg.TicketInfo;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.PushTokenBindHdid;
import com.yy.pushsvc.report.PushTokenBindUid;
import com.yy.pushsvc.report.PushTokenUnBindUid;
import com.yy.pushsvc.template.TemplateManager;
import com.yy.pushsvc.thirdparty.ThirdPartyPushType;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.RomUtils;
import com.yy.pushsvc.util.StringUtil;

import java.util.Arrays;
import java.util.HashMap;

public final class PushMgr {

    /**
     * Receives token results forwarded by the callback that initInner registers with YYPushToken;
     * while it is null, those results are dropped.
     */
    public YYPushToken.IYYPushTokenCallback mCallback = null;


    private static final String TAG = "PushMgr";


    /**
     * Created eagerly, so the constructor runs once, when the class is first used.
     */
    private static PushMgr mIntance = new PushMgr();

    /**
     * 第三方推送
     */
    private static IPushTokenRegister mPushTokenRegister = new PushTokenRegister();

    /**
     * db
     */
    private static PushDBHelper mDBHelper = null;

    private static AppStateCallback mAppStateCallback = null;

    /**
     * init or uninit
     */
    private static boolean mInit = false;

    public static Context mContext = null;

    /**
     * Cache for the most recent ticket. appBind sets it right away, and getTiecketInfo fills it
     * lazily from the database when it is empty.
     */
    private static TicketInfo mLastTicketInfo = null;

    /**
     * Starts PushLog on a pool thread so that building the singleton does not block the thread
     * that loads the class.
     */
    private PushMgr() {
        PushThreadPool.getPool().execute(new Runnable() {

            public void run() {
                // 初始化PushLog
                PushLog.inst();
            }
        });
    }

    /**
     * The first channel uses the app key as its id. The second uses the highsys name resource as
     * its id and a fixed Chinese label as its display name. Both are created with default
     * importance in a single call.
     */
    private void createNotificationChannel(Context context) {
        CharSequence name = context.getString(R.string.channel_name);
        String description = context.getString(R.string.channel_description);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        String appkey = String.valueOf(AppPackageUtil.getAppKey(context));
        NotificationChannel channel = new NotificationChannel(appkey, name, importance);
        channel.setDescription(description);
        CharSequence channel_high_sysheader_name = context.getString(R.string.channel_highsys_name);
        String channel_highsys_description = context.getString(R.string.channel_highsys_description);
        NotificationChannel channel_highsys = new NotificationChannel(channel_high_sysheader_name.toString(), "服务提醒", importance);
        channel_highsys.setDescription(channel_highsys_description);
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannels(Arrays.asList(channel,channel_highsys));
    }

    public static PushMgr getInstace() {
        return mIntance;
    }

    /**
     * Builds the multi-line diagnostic text that initAllPush logs once the pool task starts. It
     * holds the SDK and OS versions, process role, device id, app key, ROM, model and current
     * option config.
     */
    private String getMainInfo(Context context) {
        return  new StringBuffer(">>>>>PushSdkVer:" +
                CommonHelper.getSdkVersion())
                .append("\n").append("android ver:" + android.os.Build.VERSION.SDK_INT)
                .append("\nsdk type:liteok3\n").append("isMainPro:"
                        + AppPackageUtil.isMainProcess(context))
                .append("\n")
                .append("hdid:" + DeviceProxy.getHdid(context))
                .append("\n")
                .append("pushAppid:" + AppPackageUtil.getAppKey(context))
                .append("\n").append("romInfo:"
                        + RomUtils.getRomInfo()).append("\n")
                .append("model:" + android.os.Build.MODEL)
                .append("\n").append("customSet:" + AppInfo.instance().getOptConfig())
                .toString();
    }

    /**
     * 初始化push
     */
    private void initAllPush(final Context context) {
        // TemplateManager is set up on the calling thread, before the pool task is queued. The
        // rest of the setup runs in the background.
        PushLog.log("PushMgr.initAllPush, android version = " + Build.VERSION.SDK_INT);
        TemplateManager.getInstance().init(context.getApplicationContext());
        PushThreadPool.getPool().execute(new Runnable() {
            public void run() {
                try {
                    AppPackageUtil.init(context);
                    PushLog.log(TAG, "init, begin register push.\n" + getMainInfo(context));
                    PushReporter.getInstance().init(context.getApplicationContext());
                    // The permission report and the template flag event are sent from every
                    // process. Only the main process goes past the check below.
                    reportPermission(context,"inner");
                    PushReporter.getInstance().reportABTestEventToHiido("yypushSupportTemplate","1");
                    if (!AppPackageUtil.isMainProcess(context)) {
                        return;
                    }
                    // Uses mDBHelper, which initInner assigns before it calls this method. The
                    // token/hdid report, the receivers and the third-party push init therefore
                    // happen in the main process only.
                    PushTokenBindHdid.getInstance().doReportTask(context, mDBHelper);
                    registerBroadcastReceiver(context);
                    mPushTokenRegister.initPush(context);
                } catch (Throwable ex) {
                    PushLog.log(TAG, "initAllPush Throwable:" + Log.getStackTraceString(ex));
                }
            }
        });
    }

    /**
     * Registers two receivers: one for connectivity changes and one for the SDK's own token
     * action. Registration errors are logged and ignored.
     */
    private void registerBroadcastReceiver(Context context) {
        PushLog.log(TAG, ".registerBroadcastReceiver");
        try {
            context.registerReceiver(new NetworkChangeReceiver(),
                    new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            //Add push token Receiver
            context.registerReceiver(new PushEventReceiver(),
                    new IntentFilter(CommonHelper.getPushMgrTokenReceiverAction()));
        } catch (Throwable ex) {
            PushLog.log("PushMgr.registerBroadcastReceiver: " + Log.getStackTraceString(ex));
        }

    }

    /**
     * Reads whether notifications are enabled for the app. It sends this both as a plain init
     * event and as a property event tagged with manufacturer, brand, the given source ("inner"
     * from init, "extern" from onReportPermission) and the current account, which is 0 when no
     * ticket exists.
     */
    private void reportPermission(final Context context, final String source) {
        PushThreadPool.getPool().execute(new Runnable() {
            public void run() {
                try {

                    NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context.getApplicationContext());
                    boolean enablePer = notificationManagerCompat.areNotificationsEnabled();
                    PushReporter.getInstance().reportEvent("push_init_event", enablePer + "");
                    Property pro =new Property();
                    pro.putString("NotificationPermission",""+enablePer);
                    pro.putString("MANUFACTURER",""+android.os.Build.MANUFACTURER);
                    pro.putString("source",source);
                    PushReporter.getInstance().reportPermissionEventToHiido(
                            getAccount(),
                            "NotificationPermission",
                            android.os.Build.BRAND,
                            pro);
                } catch (Throwable e) {
                    Log.e(TAG, "run Throwable:" + Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     *  设置AccountTicke
     *
     *
     * when promote your application level or switch account to call
     *flush ticket info
     *
     * @deprecated This option has been deprecated,please call the method #appBind(String , int , String , String)
     */
    @Deprecated
    public boolean appBind(String account, int authtype, String ticket) {
        // Passes a null service sign to the four-argument overload.
        return appBind(account, authtype, ticket, null);
    }

    /**
     *  设置AccountTicke
     *
     *
     * when promote your application level or switch account to call
     *flush ticket info
     *
     */
    public boolean appBind(final String account, final int authtype, String ticket, String pushServiceSign) {
        if (mContext == null) {
            PushLog.log(TAG, "appBind, acc=" + account + ", ctx is nil");
            return false;
        }

        PushLog.log(TAG, "appBind, acc=" + account);
        // The ticket is cached at once, so getTiecketInfo and getAccount see the new account
        // before it is saved.
        final TicketInfo ticketInfo = new TicketInfo(account, authtype, ticket);
        mLastTicketInfo = ticketInfo;
        PushThreadPool.getPool().execute(new Runnable() {
            public void run() {
                // Tries to save the ticket up to three times. After a failed save it waits 100,
                // then 200, then 300 ms. An exception counts as one attempt and skips the wait, so
                // the loop always ends.
                int retry = 0;
                while (retry < 3) {
                    try {
                        if (mContext != null && PushDBHelper.getInstance(mContext).savePushAccountToPersistence(ticketInfo)) {
                            break;
                        }
                        Thread.sleep(100 * (++retry));
                    } catch (Throwable ex) {
                        retry++;
                        PushLog.log(TAG, "appBind, save failed " + Log.getStackTraceString(ex));
                    }
                }
            }
        });
        // 主动绑定和被动绑定的区分标识
        PushEventReceiver.canAutoBind = true;

        // 推送服务混合使用方式
        if(mPushTokenRegister.bindByRemoteService(ticketInfo)) {
            return true;
        }

        // 直接使用sdk逻辑进行绑定
        PushTokenBindUid.getinstance().asyncSubmitFrom(mContext, ticketInfo, new PushTokenBindUid.Callback() {

            public void onFinish(int res, String msg, int seqNo) {
                PushLog.log(TAG, "- appBind#onFinish: " + seqNo);
            }
        });
        // Returns true as soon as the request is queued, whether or not the save and the bind
        // later succeed.
        return true;
    }


    /**
     *  解绑
     *
     * when to call
     *flush ticket info
     *
     * 场景：退出登录，登录多账户切换等情况时调用。
     *
     */

    public boolean appUnbind(final String account) {
        PushLog.log(TAG, ".appUnbind, acc=" + account + ", ctx=" + mContext);
        // The auto-bind flag is cleared even when the call then returns false for lack of a
        // context.
        PushEventReceiver.canAutoBind = false;
        if (mContext == null) {
            return false;
        }

        // 推送服务混合使用方式
        if(mPushTokenRegister.unBindByRemoteService(account)) {
            return true;
        }

        try {
            final int appId = AppPackageUtil.getAppKey(mContext);
            final String uniTicket = AppPackageUtil.getAccountTicket(mContext);

            final String hdid = DeviceProxy.getHdid(mContext);
            final String tokenID = CommonHelper.getYYToken(mContext, hdid);
            // Request fields: app key, account, stored account ticket, the token derived from the
            // device id, and the device id itself. They are built here, on the calling thread.
            final HashMap<String, Object> all = new HashMap<String, Object>(){
                {
                    put("appID", appId);
                    put("account", account);
                    put("ticket", uniTicket);
                    put("term", "1");
                    put("multiBind", false);
                    put("tokenID", tokenID);
                    put("hdid", hdid);
                }
            };
            PushTokenUnBindUid.getinstance().asyncSubmit(mContext, all, new PushTokenUnBindUid.Callback() {
                public void onFinish(int res, String msg, int seqno) {
                    PushLog.inst();
                    PushLog.log(TAG, "- appUnbind#onFinish: " + seqno);
                }
            });
        } catch (Throwable ex) {
            // Any failure while the fields are gathered or the request is queued gives false. The
            // result of the request itself only reaches the log callback.
            return false;
        }
        return true;
    }


    /**
     *when quit app to call
     */
    public void deInit() {
        // Only removes the lifecycle observer that initInner registered. Other state, including
        // mInit, is left unchanged.
        Context ctx = mContext;
        if (ctx != null) {
            ActLifecycleObserver.unregister(ctx);
        }
    }

    /**
     *get current account
     */
    public synchronized long getAccount() {
        // Gives 0 when there is no ticket. Otherwise it parses the ticket's uid as a long, so a
        // uid such as "12345" yields 12345.
        TicketInfo ticket = getTiecketInfo();
        return ((ticket != null) ? Long.parseLong(getTiecketInfo().uid) : 0);
    }

    /**
     * Creates the helper lazily from mContext, so it returns null only while both the helper and
     * the context are unset.
     */
    public PushDBHelper getDB() {
        if (mDBHelper == null && mContext != null) {
            mDBHelper = PushDBHelper.getInstance(mContext);
        }
        return mDBHelper;
    }

    public TicketInfo getTiecketInfo(){
        if (mLastTicketInfo != null) {
            return mLastTicketInfo;
        }
        try {
            // When no database is available, getDB returns null and this line throws. The error is
            // caught and logged, and null is returned.
            mLastTicketInfo = getDB().getTicket();
        } catch (Throwable e) {
            PushLog.log(TAG, ".getTiecketInfo " + StringUtil.exception2String(e));
        }
        return mLastTicketInfo;
    }

    /**
     *初始化，接入方按照自己需求的去设置回调参数,如果不需要就传null
     * @param ctx The context of your app
     * @param callback the callback of push token
     * @param appChannel the channel of your app when showing for market ,Note:this parameter is deprectaed,if used to add,it maight not work fine.
     */
    public void init(Context ctx, final YYPushToken.IYYPushTokenCallback callback, String appChannel) {
        // Keeps the context passed in only briefly: initInner replaces it with the application
        // context. appChannel is not used.
        mContext = ctx;
        mCallback = callback;
        initInner(ctx, (short) 0);
    }

    public void initInner(final Context ctx, short from) {
        try {
            PushLog.log("PushMgr.init mInit=" + mInit + ", from=" + from);
            // The flag is set before any other setup. After that, every later call, whatever its
            // source, returns here.
            if (mInit) {
                PushLog.log("PushMgr.init mInit=" + mInit);
                return;
            }
            mInit = true;
            PushThreadPool.getPool().execute(new Runnable() {
                public void run() {
                    // The pool task reads the option config when it runs, so setOptionConfig
                    // should be called before init for its values to apply.
                    int optClickSrc = 0;
                    if (AppInfo.instance().getOptConfig().optClickFromSvc) {
                        optClickSrc = 1;
                    }
                    CommonHelper.clearDebugData(ctx);
                    CommonHelper.setPushOptionCfg(ctx, AppInfo.instance().getOptConfig().optTestModle,
                            AppInfo.instance().getOptConfig().optDelayPush, optClickSrc);
                }
            });
            // Keeps the application context rather than the caller's context. The helper must
            // exist before initAllPush reads it.
            mContext = ctx.getApplicationContext();
            mDBHelper = PushDBHelper.getInstance(ctx);
            // Forwards each token result to whatever mCallback holds at the time the result
            // arrives, not to the callback that existed when registration happened.
            YYPushToken.getInstance().register(new YYPushToken.IYYPushTokenCallback() {
                @Override
                public void onFailed(YYPushKitErrorCodes error) {
                    if (mCallback != null) {
                        mCallback.onFailed(error);
                    }
                }

                @Override
                public void onSuccess(String pushToken) {
                    if (mCallback != null) {
                        mCallback.onSuccess(pushToken);
                    }
                }
            });
            // Channels are created before initAllPush queues its work, so they exist before any
            // push setup in the background.
            createNotificationChannel(ctx);
            initAllPush(ctx);
            ActLifecycleObserver.register(ctx);
        } catch (Throwable ex) {
            PushLog.log("PushMgr.init ," + Log.getStackTraceString(ex));
        }
    }


    /**
     * is app on background
     *
     * @return
     */
    public boolean isAppOnBackground() {
        // Without a listener from setActvityStateListener, the app is always reported as being in
        // the foreground.
        if (mAppStateCallback != null) {
            return mAppStateCallback.isOnBackgroup();
        }
        return false;
    }

    /**
     * if init
     *
     */
    public boolean isInit() {
        return mInit;
    }

    /**
     *notify that receive a push msg
     */
    public void onMsgReceived(long msgId) {
        PushLog.log(TAG, ".onMsgReceived msgID=" + msgId);
        // getDB is called first so that mDBHelper is set before use. The state value 2 is stored
        // as given.
        if (getDB() != null) {
            try {
                PushLog.log(TAG, ".onMsgReceived, msgid=" + msgId);
                mDBHelper.addMsgState(msgId, 2L);
            } catch (Throwable ex) {
                PushLog.log(TAG, ".onMsgReceived: " + StringUtil.exception2String(ex));
            }
        } else {
            PushLog.log(TAG, ".onMsgReceived mDBHelper == null");
        }
    }

    /**
     * push to yy server
     */
    public void onNetworkChage(Context ctx) {
        mPushTokenRegister.networkChange(ctx);
    }

    public void onReportPermission(){
        // Reports only after init has run and a context exists. Otherwise it just logs the reason.
        if (!mInit || mContext == null) {
            PushLog.log("init=" + mInit + " or ctx nil");
            return;
        }
        reportPermission(mContext,"extern");
    }

    /**
     *application receive onResume callback to call
     */
    public void onResume() {
        // Forwards resume events to the push register only after init.
        if (mInit && mPushTokenRegister != null) {
            mPushTokenRegister.onResume(mContext);
        }
    }

    /**
     *for call pre init,true init maybe happen in application
     */
    public void preInit(Context ctx) {
        // Creates the database helper early and keeps the caller's context. A later init replaces
        // that context with the application context.
        PushDBHelper.getInstance(ctx);
        mContext = ctx;
        mPushTokenRegister.preInitPush(ctx);
    }

    /**
     *主动请求申请通知权限
     * @deprecated This option has been deprecated
     */
    @Deprecated
    public void requestNotificationPermission() {
        mPushTokenRegister.requestNotificationPermission();
    }

    public void setActvityStateListener(AppStateCallback callback) {
        // A null listener is ignored, so an existing listener cannot be cleared through this
        // method.
        if (callback != null) {
            PushLog.log("PushMgr.setActvityStateListener");
            mAppStateCallback = callback;
        }
    }

    public void setAppKey(int appKey) {
        AppPackageUtil.setAppKey(appKey);
    }

    public void setContext(Context ctx) {
        // Sets the context only if none is set yet. It never overwrites one from init or preInit.
        if (mContext == null) {
            mContext = ctx;
        }
    }

    /**
     * set outside fackNotification config
     *
     */
    public void setFackConfig(FakeNotificationConfig config) {
        FackManager.getInstance().setFackConfig(config);
    }

    /**
     * @deprecated This method has been deprecated
     */
    @Deprecated
    public void setHuaweiApiManagerThreadQuit(Context context){

    }

    /** 
     * 设置推送部分自定义配置
     *
     */
    public void setOptionConfig(OptionConfig config) {
        // A null config is ignored and leaves the current options in place.
        if (config == null) {
            return;
        }
        AppInfo.instance().setOptConfig(config);
    }

    public void setPushAuthUniTicket(String pushAuthUniTicket) {
        AppPackageUtil.setPushAuthUniTicket(pushAuthUniTicket);
    }

    /** 
     * @deprecated This option has been deprecated
     */
    @Deprecated
    public void setPushLogDir(String dir, boolean isOnlineEnv) {

    }

    public void setPushRegUniTicket(String pushRegUniTicket) {
        AppPackageUtil.setPsetPushRegUniTicket(pushRegUniTicket);
    }

    /**
     * report that user click one notification push message
     *
     */
    public int uploadClickEvtToHiido(android.content.Context context, int sdkType, long taskid, long msgId, boolean sourceGzone) {
        // A click also sends the display report first. The return value comes from the click
        // report only.
        uploadNotificationShowReport(context, sdkType, taskid, msgId, sourceGzone);
        PushLog.log(TAG, "- uploadClickEvtToHiido: channelType=" + sdkType);
        // Turns the SDK type mask into the channel name that the reporter expects.
        String chanel = ThirdPartyPushType.maskToChannel(sdkType);
        return PushReporter.getInstance().uploadClickEvtToHiido(context, chanel, taskid, msgId, sourceGzone);
    }
  
    
    /**
     * @deprecated This option has been deprecated
     */
    @Deprecated
    public int uploadNotificationShowReport(int sdkType, long taskid, long msgId, boolean sourceGzone) {
        // Sends nothing and always returns 1.
        return 1;
    }

    /**
     * report that a notification push message show to user
     *
     */
    public int uploadNotificationShowReport(android.content.Context context, int sdkType, long taskid, long msgId, boolean sourceGzone) {
        PushLog.log(TAG, "- uploadNotificationShowReport: channelType=" + sdkType);
        // Uses the same mask-to-channel conversion as the click report.
        String chanel = ThirdPartyPushType.maskToChannel(sdkType);
        return PushReporter.getInstance().uploadNotificationShowReport(context, chanel, taskid, msgId, sourceGzone);
    }
}
