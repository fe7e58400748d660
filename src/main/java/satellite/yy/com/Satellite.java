/*
 * Single enum instance that holds the tracking switches and runs the event pipeline. init must run
 * first: it checks the enable flag and a sampling switch, then builds the TrackDispatcher and
 * EquipmentInfoCollector and sends an APP_INIT event with device info. Each track method builds a
 * TrackEvent, pairs start and end events through the dispatcher's push and pop calls or runs
 * recordInterval, and then hands it to trackEvent, which fills the header from the collector and
 * dispatches. A null collection means init never completed, so nothing is dispatched until it
 * does.
 */
package satellite.yy.com;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.duowan.appupdatelib.utils.CommonUtils2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import satellite.yy.com.data.BaseProperties;
import satellite.yy.com.data.TrackEvent;
import satellite.yy.com.data.TrackType;
import satellite.yy.com.layout.TrackLayout;
import satellite.yy.com.lifecycle.ISatelliteContext;
import satellite.yy.com.lifecycle.ISatelliteIgnore;
import satellite.yy.com.lifecycle.ISatelliteViewResAlias;
import satellite.yy.com.lifecycle.SatelliteActivityLifecycle;
import satellite.yy.com.service.EquipmentCPUDelegate;
import satellite.yy.com.service.EquipmentDynamicInfoDelegate;
import satellite.yy.com.service.EquipmentStaticInfoDelegate;
import satellite.yy.com.service.TrackDispatcher;
import satellite.yy.com.utils.ABTestUtil;
import satellite.yy.com.utils.AutoUtil;
import satellite.yy.com.utils.EquipmentInfoCollector;
import satellite.yy.com.utils.Machine;
import satellite.yy.log.DefaultLoggerAdapter;
import satellite.yy.log.LoggerAdapter;
import satellite.yy.log.SLog;

/**
 * 卫星三方库启动类
 */
public enum Satellite
{

    /**
     * The only instance; an enum constant gives one shared object per class loader, so all flags
     * and the dispatcher below are process-wide state.
     */
    INSTANCE;

    /**
     * 三方库是否可用，true为可用，false为不可用。
     */
    boolean isEnable = true;

    /**
     * 是否获取CPU信息（默认false）。
     */
    boolean isCpuGet = false;

    /**
     * 获取的内存占用信息是单位为百分比，true为百分比，false为MB
     */
    boolean isEnableMem = false;

    /**
     * 日志是否输出到控制台
     */
    boolean isLogPrinter = true;

    /**
     * 日志输出适配器
     */
    private LoggerAdapter mLoggerAdapter;

    /**
     * 不需要埋点的页面白名单
     */
    private CopyOnWriteArrayList<String> noTrackWhitelist = null;

    /**
     * Assigned before the sampling check, so it is kept even when sampling stops init, and can be
     * non-null while collection stays null.
     */
    ISatelliteContext satelliteContext;
    /**
     * Created in the same init step as collection, which is why the track methods test only
     * collection before calling into it.
     */
    private TrackDispatcher dispatcher;
    /**
     * Null until init passes both the enable check and the sampling check; the dispatching paths
     * read it as the initialized flag.
     */
    EquipmentInfoCollector collection;

    /**
     * 初始化调用，一般放在application中。
     */
    public void init(ISatelliteContext satelliteContext, long period, int frequency)
    {
        SLog.error("Satellite", "init start");
        // If disabled here, collection is never built, and a later setEnable(true) still leaves
        // tracking inert until init runs again.
        if (!isEnable())
        {
            return;
        }
        this.satelliteContext = satelliteContext;

        //具体埋点之前进行AB测试判断
        boolean isNeedReport = ABTestUtil.getSampleSwitch(satelliteContext);
        SLog.error("Satellite", CommonUtils2.concatWithBoolean("init isNeedReport : ", isNeedReport));
        // A sample-off result leaves dispatcher and collection null, so this device reports
        // nothing unless init is called again.
        if (!isNeedReport)
        {
            SLog.error("Satellite", "no need report, do nothing");
            return;
        }
        Machine.init(satelliteContext.getContext());

        BaseProperties.init(satelliteContext);

        dispatcher = new TrackDispatcher(period, frequency);
        // The delegates from the context are attached before the first event is dispatched at the
        // end of init.
        dispatcher.setReportDelegate(satelliteContext.getReportDelegate());
        dispatcher.setCacheInterceptor(satelliteContext.getCacheInterceptor());

        collection = new EquipmentInfoCollector(satelliteContext.getContext());

        //注册activity生命周期
        satelliteContext.registerActivityLifecycleCallbacks(new SatelliteActivityLifecycle());

        // Runs last because trackEvent returns early while collection is null; the device info map
        // becomes the event's extend data.
        trackEvent(new TrackEvent(TrackType.APP_INIT), collection.getDeviceInfo());
    }

    /**
     * 是否允许执行计算CPU的计算工作,true为允许，false为不允许（默认）
     */
    public boolean isCpuGet()
    {
        return isCpuGet;
    }

    /**
     * 三方库是否可用
     */
    public boolean isEnable()
    {
        return isEnable;
    }

    /**
     * 进程内存占用是否返回百分比; true为百分比，false为MB;
     */
    public boolean isEnableMem()
    {
        return isEnableMem;
    }

    /**
     * 日志是否输出到控制台
     *
     * @return true：可以输出，false：不输出
     */
    public boolean isLogPrinter()
    {
        return isLogPrinter;
    }

    public void flush()
    {
    }

    /**
     * fragment onHiddenChanged 时记录页面显示状态
     */
    public void fragmentOnHiddenChanged(Fragment fragment, boolean hidden)
    {
        if (fragment.getActivity() != null)
        {
            SLog.error("Satellite", "fragmentOnHiddenChanged= %s, ishidden=%s", fragment.getClass().getSimpleName(), hidden);
            // hidden is inverted, so unhiding calls trackContent with true, which it handles as a
            // start, and hiding calls it with false, which closes the matching start.
            INSTANCE.trackContent(fragment, !hidden);
        }
    }

    /**
     * fragment setUserVisibleHint 时记录页面显示状态
     */
    public void fragmentSetUserVisibleHint(Fragment fragment, boolean isVisibleToUser)
    {
        // Becoming visible while attached records a start; losing visibility records an end only
        // if the fragment is also added, so a false hint on a fragment never added records
        // nothing.
        if (isVisibleToUser && fragment.getActivity() != null)
        {
            SLog.error("Satellite", "fragmentSetUserVisibleHint= %s, visible=%s", fragment.getClass().getSimpleName(),
                    Boolean.TRUE);
            INSTANCE.trackContent(fragment, true);
            return;
        }
        if (fragment.isAdded() && fragment.getActivity() != null)
        {
            SLog.error("Satellite", "fragmentSetUserVisibleHint= %s, visible=%s", fragment.getClass().getSimpleName(),
                    Boolean.FALSE);
            INSTANCE.trackContent(fragment, false);
        }
    }

    /**
     * 获取日志输出的实现，未设置时使用默认实现
     */
    public LoggerAdapter getLoggerAdapter()
    {
        // Lazily falls back to DefaultLoggerAdapter; passing null to setLoggerAdapter makes the
        // next call create a fresh default.
        if (mLoggerAdapter == null)
        {
            mLoggerAdapter = new DefaultLoggerAdapter();
        }
        return mLoggerAdapter;
    }

    public CopyOnWriteArrayList<String> getNoTrackWhitelist()
    {
        // Returns null until setNoTrackWhitelist has been called once.
        return noTrackWhitelist;
    }

    /**
     * 退到后台
     */
    public void onBackground()
    {
        // Relies on trackEvent for the enable and init checks; no extra data is attached.
        trackEvent(new TrackEvent(TrackType.BACKGROUND), null);
    }

    /**
     * 回到前台
     */
    public void onForeground()
    {
        // Uses the raw type code 61 rather than a TrackType constant; like onBackground it goes
        // straight to trackEvent.
        trackEvent(new TrackEvent(61), null);
    }

    /**
     * 注册点击事件监听
     */
    public void registerTrackListener(TrackLayout.TrackListener listener)
    {
        // The listener is a static field on TrackLayout, so one listener serves the whole process
        // and a second registration replaces the first.
        TrackLayout.listener = listener;
    }

    /**
     * 设置CPU实时获取代理
     */
    public void setCpuDelegate(EquipmentCPUDelegate delegate)
    {
        // Takes effect only once init has completed with sampling on; collection is null otherwise.
        if (collection == null)
        {
            return;
        }
        collection.setCpuDelegate(delegate);
    }

    /**
     * 设置设备动态信息获取代理
     */
    public void setDynamicInfoDelegate(EquipmentDynamicInfoDelegate delegate)
    {
        if (collection == null)
        {
            return;
        }
        collection.setDynamicDelegate(delegate);
    }

    /**
     * 设置三方库环境状态，true：设置为可用，false：设置为不可用。
     */
    public void setEnable(boolean flag)
    {
        // Checked at the start of init and of each track method; turning it off after init stops
        // dispatching but keeps collection and dispatcher in place.
        isEnable = flag;
    }

    /**
     * 设置进程内存占用是否返回百分比; true为百分比，false为MB
     */
    public void setEnableMemPercent(boolean flag)
    {
        isEnableMem = flag;
    }

    public void setFrequency(int frequency)
    {
    }

    /**
     * 设置是否允许获取CPU数据
     */
    public void setIsCpuGet(boolean flag)
    {
        isCpuGet = flag;
    }

    /**
     * 日志是否输出到控制台
     *
     * @param logPrinter true表示可以输出，false表示不输出
     */
    public void setIsLogPrinter(boolean logPrinter)
    {
        isLogPrinter = logPrinter;
    }

    /**
     * 设置日志输出的实现
     */
    public void setLoggerAdapter(LoggerAdapter adapter)
    {
        mLoggerAdapter = adapter;
    }

    /**
     * 添加不需要埋点页面的白名单.
     */
    public void setNoTrackWhitelist(List<String> s)
    {
        // The list is created on first use and entries accumulate across calls; nothing is removed
        // and duplicates are kept.
        if (noTrackWhitelist == null)
        {
            noTrackWhitelist = new CopyOnWriteArrayList<>();
        }
        noTrackWhitelist.addAll(s);

    }

    /**
     * 设置静态采集代理
     */
    public void setStaticInfoDelegate(EquipmentStaticInfoDelegate delegate)
    {
        if (collection == null)
        {
            return;
        }
        collection.setStaticDelegate(delegate);
    }

    public void setUploadPeriod(long uploadPeriod)
    {
    }

    /**
     * 启动耗时
     */
    public void trackAppLaunchConsume(int time)
    {
    }

    /**
     * 记录fragment 生命周期
     */
    public void trackContent(Fragment fragment, boolean isViewCreated)
    {
        trackContent(fragment, isViewCreated, null);
    }

    /**
     * 记录fragment 显示状态
     */
    public void trackContentVisiable(Fragment fragment, boolean isCreateView)
    {
        if (!isEnable)
        {
            return;
        }
        // Type 84 when the view is created, 83 otherwise; only the enable flag is checked here,
        // and trackEvent does the init check after the fragment is bound.
        TrackEvent event = new TrackEvent(isCreateView ? 84 : 83);
        event.bindAndroidxFragment(fragment);
        trackEvent(event, null);
    }

    /**
     * 自定义事件
     */
    public void trackCustomEventWithPage(TrackEvent event, Map<String, String> extendsMeta)
    {
        if (!isEnable)
        {
            return;
        }

        if (collection == null)
        {
            return;
        }

        // recordInterval runs on the caller's event before trackEvent fills its header and extend
        // data.
        dispatcher.recordInterval(event);

        trackEvent(event, extendsMeta);
    }

    public void trackEvent(TrackEvent event, Map<String, String> extendsMeta)
    {
        if (!isEnable)
        {
            return;
        }

        if (collection == null)
        {
            // Unlike the other guards this one logs, because calls made before init end up here.
            Log.e("Satellite", "do you forget run init method before invoke trackEvent?");
            return;
        }

        /**
         * 发射事件
         */
        event.fillHeader(collection);
        // Header from the collector first, then extend, then dispatch; extendsMeta may be null.
        event.setExtend(extendsMeta);
        dispatcher.dispatch(event);

    }

    /**
     * 记录页面的页面标识和访问时长
     */
    public void trackPage(Activity activity, boolean isStart, Map<String, String> pageParams)
    {
        if (!isEnable)
        {
            return;
        }

        if (collection == null)
        {
            return;
        }

        TrackEvent event = new TrackEvent(activity, isStart);

        // A start event is handed to the dispatcher; an end event pops its start, and when one is
        // found setPageDuration receives it. With no matching start the end event is still sent,
        // without a duration.
        if (isStart)
        {
            dispatcher.pushPageStart(event);
        }
        else
        {
            TrackEvent startEvent = dispatcher.popPageStart(event);
            if (startEvent != null)
            {
                event.setPageDuration(startEvent);
            }
        }
        trackEvent(event, pageParams);
    }

    public void trackScroll(View view, int eventId, Map<String, String> extendsMeta)
    {

        if (!isEnable)
        {
            return;
        }

        if (collection == null)
        {
            return;
        }

        // eventId goes to the TrackEvent constructor as its type code, while the event id proper
        // is set next from the view path.
        TrackEvent event = new TrackEvent(eventId);
        event.setEventId(AutoUtil.getViewPath(view));

        dispatcher.recordInterval(event);

        trackEvent(event, extendsMeta);
    }

    /**
     * 用于记录页面上view的点击信息
     */
    public void trackView(View view, Map<String, String> extendsMeta)
    {
        if (!isEnable)
        {
            return;
        }

        if (collection == null)
        {
            return;
        }
        if (view == null)
        {
            return;
        }

        TrackEvent event = new TrackEvent(TrackType.VIEW_CLICK);
        addTrackData(view, event);
        event.setEventId(AutoUtil.getViewPath(view));

        dispatcher.recordInterval(event);

        // A TrackActName entry is removed from the caller's map itself, so its value becomes the
        // page id instead of being sent as extend data; an empty value is still removed but leaves
        // the page id unset.
        if (extendsMeta != null && extendsMeta.containsKey("TrackActName"))
        {
            String eventContext = extendsMeta.remove("TrackActName");
            if (!TextUtils.isEmpty(eventContext))
            {
                event.setPageId(eventContext);
            }
        }

        trackEvent(event, extendsMeta);
    }

    public void trackViewPage(View view, Map<String, String> extendsMeta)
    {
        if (!isEnable)
        {
            return;
        }

        if (collection == null)
        {
            return;
        }
        if (view == null)
        {
            return;
        }

        // Same shape as trackView but with type code 31, no resource name and no TrackActName
        // handling.
        TrackEvent event = new TrackEvent(31);

        event.setEventId(AutoUtil.getViewPath(view));

        dispatcher.recordInterval(event);

        trackEvent(event, extendsMeta);
    }

    /**
     * 取消注册事件监听
     */
    public void unRegisterTrackListener()
    {
        TrackLayout.listener = null;
    }

    /**
     * 记录fragment 生命周期
     */
    public void trackContent(Fragment fragment, boolean isHidden, Map<String, String> params)
    {
        if (!isEnable)
        {
            return;
        }

        if (collection == null)
        {
            return;
        }

        // shouldIgnore is asked on every call, so a fragment can opt out of some records and not
        // others.
        if (fragment instanceof ISatelliteIgnore && ((ISatelliteIgnore) fragment).shouldIgnore())
        {
            return;
        }

        TrackEvent event = new TrackEvent(fragment, isHidden);

        // A true isHidden is handled as a start and pushed; false pops the matching start and,
        // when found, passes it to setPageDuration. fragmentOnHiddenChanged inverts hidden before
        // calling so that this holds.
        if (isHidden)
        {
            dispatcher.pushContentStart(event);
        }
        else
        {
            TrackEvent startEvent = dispatcher.popContentStart(event);
            if (startEvent != null)
            {
                event.setPageDuration(startEvent);
            }
        }
        trackEvent(event, params);
    }

    /**
     * 记录fragment 生命周期
     */
    public void trackContent(android.app.Fragment fragment, boolean isHidden)
    {
        if (!isEnable)
        {
            return;
        }

        if (collection == null)
        {
            return;
        }

        // Same start and end pairing as the androidx overload, but with no ISatelliteIgnore check
        // and no extra params.
        TrackEvent event = new TrackEvent(fragment, isHidden);

        if (isHidden)
        {
            dispatcher.pushContentStart(event);
        }
        else
        {
            TrackEvent startEvent = dispatcher.popContentStart(event);
            if (startEvent != null)
            {
                event.setPageDuration(startEvent);
            }
        }
        trackEvent(event, null);

    }

    /**
     * 记录页面上view的点击信息
     *
     * @param view         用户动作所在的View
     * @param extendsMeta  扩展参数
     * @param outloginInfo 未使用
     */
    public void trackView(View view, Map<String, String> extendsMeta, Object outloginInfo)
    {
        // Same as the two-argument trackView except that TrackActName in extendsMeta is not
        // consumed; outloginInfo is never read.
        if (!isEnable)
        {
            return;
        }

        if (collection == null)
        {
            return;
        }
        if (view == null)
        {
            return;
        }

        TrackEvent event = new TrackEvent(TrackType.VIEW_CLICK);
        addTrackData(view, event);
        event.setEventId(AutoUtil.getViewPath(view));

        dispatcher.recordInterval(event);

        trackEvent(event, extendsMeta);
    }

    /**
     * 组件ID（组件名称_组件唯一标识）上报
     */
    private void addTrackData(View view, TrackEvent event)
    {
        int id = view.getId();
        String resName = "";

        // CheckBox, RadioButton, Switch and ToggleButton are all Button subclasses and Button is a
        // TextView subclass, so the specific checks must come first or the checked state would be
        // lost.
        if (view instanceof CheckBox)
        {
            resName = ((Button) view).getText().toString() + "_" + ((CheckBox) view).isChecked();
        }
        else if (view instanceof RadioButton)
        {
            resName = ((Button) view).getText().toString() + "_" + ((RadioButton) view).isChecked();
        }
        else if (view instanceof Switch)
        {
            resName = ((Button) view).getText().toString() + "_" + ((Switch) view).isChecked();
        }
        else if (view instanceof ToggleButton)
        {
            resName = ((ToggleButton) view).getText() + "_" + ((ToggleButton) view).isChecked();

        }
        else if (view instanceof Button)
        {
            resName = ((Button) view).getText().toString();
        }
        else if (view instanceof TextView)
        {
            resName = ((TextView) view).getText().toString();
        }
        else if (view instanceof ISatelliteViewResAlias)
        {
            resName = ((ISatelliteViewResAlias) view).getAlias();
        }

        // The id is always appended: a Button labelled OK with id 100 gives OK_100, a checked
        // CheckBox labelled Agree gives Agree_true_100, and a plain View without an id gives _-1,
        // since getId returns View.NO_ID.
        event.setResName(resName + "_" + id);
    }
}
