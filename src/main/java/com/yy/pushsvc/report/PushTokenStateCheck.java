/*
 * Tracks whether each push channel delivered a token and reports the results to PushReporter as
 * hiido events and metrics. addRegisterTokenState keeps the first result per channel and reports
 * every result with that channel's event ID and metrics URI. doStateCheck marks the expected
 * channels and starts a one-shot Timer. After checktimeLong milliseconds, the Timer reports a
 * timeout for each expected channel with no recorded result, then cancels itself. A channel name
 * missing from the three dictionaries passes null to the reporter.
 */
package com.yy.pushsvc.report;

import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushLog;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * 推送Token 注册状态检测
 *
 * <br> 统计各推送通道token获取状态，超时未获取到的通道上报失败
 *
 */
public class PushTokenStateCheck {


    private static final String TAG = "PushTokenStateCheck";
    private static final String HAS_NO_YY_TOKEN = "db has no yyToken";
    private static final String DB_HELPER_IS_NULL = "mDBHelper is null";

    private static final PushTokenStateCheck instance;

    private Timer mCheckFinishTimer; // 检测任务结果的Timer

    /**
     * Delay before the timeout check, in milliseconds: 15000 is 15 seconds.
     */
    private long checktimeLong = 15000;

    private PushTokenStateCheck(){

    }

    /**
     * 各通道名对应的hiido token注册结果事件ID
     */
    public ConcurrentHashMap<String,String> typeDic;
    /**
     * Code sent to metrics when a channel's token never arrived in time.
     */
    public ConcurrentHashMap<String,String> timeoutTypeDic;
    /**
     * Metrics URI per channel, used both for registration results and for timeouts.
     */
    public ConcurrentHashMap<String,String> typeMetricsUriDic;
    private ConcurrentHashMap<String, Boolean> mRegisterTokenMap; // 各通道token注册结果
    private ConcurrentHashMap<String, Boolean> mNeedCheckMode; // 确定初始结果后，有哪些通道是需要去检测token注册结果的

    static {
        instance = new PushTokenStateCheck();
    }

    public static PushTokenStateCheck getInstance(){
        return instance;
    }
    {
        typeDic = new ConcurrentHashMap<>();
        timeoutTypeDic = new ConcurrentHashMap<>();
        typeMetricsUriDic = new ConcurrentHashMap<>();
        mRegisterTokenMap =new ConcurrentHashMap<>();
        mNeedCheckMode= new ConcurrentHashMap<>();
        typeDic.put("Xiaomi","XiaomiTokenResEventId");
        typeDic.put("HUAWEI","HuaweiTokenResEventId");
        typeDic.put("Umeng","UmengTokenResEventId");
        typeDic.put("OPPO","OppoTokenResEventId");
        typeDic.put("Meizu","MeizuTokenResEventId");
        typeDic.put("vivo","VivoTokenResEventId");
        typeDic.put("HONOR","HonorTokenResEventId");
        //此处复用荣耀的事件ID
        typeDic.put("FCM","HonorTokenResEventId");

        timeoutTypeDic.put("Xiaomi","320");
        timeoutTypeDic.put("HUAWEI","420");
        timeoutTypeDic.put("Umeng","220");
        timeoutTypeDic.put("OPPO","820");
        timeoutTypeDic.put("Meizu","920");
        timeoutTypeDic.put("vivo","720");
        timeoutTypeDic.put("HONOR","120");
        timeoutTypeDic.put("FCM","1120");

        typeMetricsUriDic.put("Umeng","Upushtokenstate");
        typeMetricsUriDic.put("HUAWEI","Hwtokenstate");
        typeMetricsUriDic.put("Xiaomi","Mitokenstate");
        typeMetricsUriDic.put("OPPO","Oppotokenstate");
        typeMetricsUriDic.put("Meizu","Meizutokenstate");
        typeMetricsUriDic.put("vivo","Vivotokenstate");
        typeMetricsUriDic.put("HONOR","Hntokenstate");
        typeMetricsUriDic.put("FCM","Fcmtokenstate");
    }
    /**
     * 暂不查询db，直接返回空
     * @return 空字符串
     */
    private String getYYTokenFromDbInMainProc() {
        return "";
    }

    /**
     * 一根通道已经有注册事件回调了
     * @param type 通道名
     */
    public synchronized void addRegisterTokenState(final String type, final Boolean isRegisterSuc, final String errCode, final String failDesc, final String returnCodeMetricsKey){
        PushLog.log(TAG,".addRegisterTokenState, type = "+type);
        // Only the first result for a channel is kept, but every call still sends its reports. A
        // null type throws from ConcurrentHashMap, and a null isRegisterSuc throws when unboxed
        // below.
        if(!mRegisterTokenMap.containsKey(type)){
            mRegisterTokenMap.put(type, isRegisterSuc);
        }

        String yyToken = getYYTokenFromDbInMainProc();
        if(isRegisterSuc) {
            // Success events carry the metrics key and the description joined by "-".
            PushReporter.getInstance().newReportSucEvtToHiido(PushMgr.getInstace().getAccount(), typeDic.get(type), returnCodeMetricsKey+"-"+failDesc, yyToken);
        }else {
            PushReporter.getInstance().newReportFailEvtToHiido(PushMgr.getInstace().getAccount(), typeDic.get(type), errCode, failDesc, yyToken);
        }
        PushReporter.getInstance().reportReturnCodeToMetrics(typeMetricsUriDic.get(type), returnCodeMetricsKey);
    }

    /**
     *
     * 开启Timer，在阈值时间时检查注册情况
     *
     * @param checkTypeSets 本应有哪些通道
     */
    public synchronized void doStateCheck(Set<String> checkTypeSets){
        // Entries only accumulate across calls, since nothing here removes them.
        for(String ctype : checkTypeSets){
            mNeedCheckMode.put(ctype, true);
        }
        // Assigned before the task is built, so the task's mTimer4Task captures this Timer and not
        // an earlier one.
        mCheckFinishTimer = new Timer("Push_Chk_Token_Finish_Timer");
        mCheckFinishTimer.schedule(new CheckTimerTask(mNeedCheckMode, mRegisterTokenMap), checktimeLong);
    }


    /**
     * 检查定时器任务
     *
     */
    public class CheckTimerTask extends TimerTask {
        private ConcurrentHashMap<String,Boolean> mNeedCheck4Task; // 需要检测的通道
        private ConcurrentHashMap<String,Boolean> mRegister4Task;
        /**
         * Read from the outer field when the task is built, which is why doStateCheck sets
         * mCheckFinishTimer first.
         */
        private final Timer mTimer4Task = mCheckFinishTimer; // 执行本任务的Timer

        public CheckTimerTask(ConcurrentHashMap<String,Boolean> mNeedCheckMode, ConcurrentHashMap<String,Boolean> mRegisterTokenMap) {
            mNeedCheck4Task = new ConcurrentHashMap<String, Boolean>();
            mRegister4Task = new ConcurrentHashMap<String, Boolean>();

            // The copies are taken when doStateCheck builds the task. Only results recorded before
            // that call count in the check, and later addRegisterTokenState calls change the outer
            // maps but not these.
            mNeedCheck4Task.putAll(mNeedCheckMode);
            mRegister4Task.putAll(mRegisterTokenMap);
        }

        /**
         * 判断有哪些通道注册失败(超时，丢失？)
         */
        private void checkTimeout() {
            PushLog.log(TAG, "checkTimeout mRegisterTokenMap.size = "+mRegister4Task.size()+", mNeedCheckMode.size = "+mNeedCheck4Task.size());
            for(ConcurrentHashMap.Entry<String, Boolean> r : mNeedCheck4Task.entrySet()){
                if(!mRegister4Task.containsKey(r.getKey())){
                    //获取token超时
                    String tokenDB = getYYTokenFromDbInMainProc();
                    // The failure description records the network state: "network is " plus a
                    // second availability check, or "net disable".
                    if(NetUtil.isNetworkAvailable(PushMgr.getInstace().mContext)) {
                        PushReporter.getInstance().newReportFailEvtToHiido(PushMgr.getInstace().getAccount(), typeDic.get(r.getKey()),"0", "network is " + NetUtil.isNetworkAvailable(PushMgr.getInstace().mContext), tokenDB);
                    }else{
                        PushReporter.getInstance().newReportFailEvtToHiido(PushMgr.getInstace().getAccount(), typeDic.get(r.getKey()),"0", "net disable", tokenDB);
                    }
                    PushReporter.getInstance().reportReturnCodeToMetrics(typeMetricsUriDic.get(r.getKey()), timeoutTypeDic.get(r.getKey()));
                }
            }
        }


        /**
         * TimerTask 任务入口
         */
        @Override
        public void run() {
            // 1、检查超时即可
            try {
                checkTimeout();
            } finally {
                // Cancelling in finally stops the Timer's thread after this single run, even if
                // checkTimeout throws.
                if (mTimer4Task != null) {
                    mTimer4Task.cancel();
                }
            }
        }
    }
}
