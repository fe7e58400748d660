/*
 * Models one tracked event, such as an activity or fragment entering or leaving, and turns it into
 * a flat string map for reporting. A constructor stamps the creation time and type. bindActivity
 * or bindSource then fill the page and source identity from class names and from any
 * ISatelliteInformation summaries. Callers can then set the sequence number, relative time, page
 * duration, extend data and header. mergeFrom copies missing page and source fields from the
 * previous event. toParams combines these fields with the static BaseProperties values and uses
 * Gson to serialise extend and header to JSON.
 */
package satellite.yy.com.data;

import android.app.Activity;
import android.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;
import java.util.TreeMap;

import satellite.yy.com.Satellite;
import satellite.yy.com.lifecycle.ISatelliteContentSuffix;
import satellite.yy.com.lifecycle.ISatelliteInformation;
import satellite.yy.com.utils.EquipmentInfoCollector;
import satellite.yy.log.SLog;

@SuppressWarnings("unused")
public class TrackEvent {
    private String eventId;


    private long createTime;
    private ITrackEventIntercept intercept;

    private int traceType;//事件类型，由trackType提供
    /**
     * Names the bound instance as class name plus "@" plus hashCode. It is empty until a bind call
     * runs, and each later bind overwrites it.
     */
    private String traceTag;

    private String pageId;      //固定上报字段   访问页面class名
    private long pageStamp;   //固定上报字段   访问页面时间戳
    private String trackNickname; //固定上报字段
    private String resName; //固定上报字段  点击资源名字
    private int seqNo; //固定上报字段   序号 -- 第几次操作
    private long relativeTime; //固定上报字段   访问时间 -- 与上次操作间隔

    private String newEventId;
    private long pageDuration; // 页面停留时间
    private Map<String, String> extend; // id，value
    private Header header;

    /**
     * One Gson per event, used only by toParams to turn extend and header into JSON strings. A
     * null map or header becomes the JSON text null.
     */
    private Gson gson;

    public String sourceClass; // 相对于eventId更详细，搭配eventId区分重复的activity
    private String sourceName; // 名字

    public String activityClass;// 哪个Activity  装载了fragment,与pageId用法一样
    private String activityName;// Activity名字

    /**
     * Every other constructor chains here. createTime is taken once at this point, and it is
     * reused as pageStamp in bindSource and as the reference point in setPageDuration.
     */
    public TrackEvent(int type) {
        gson = new GsonBuilder().create();
        traceTag = "";
        this.traceType = type;
        this.createTime = System.currentTimeMillis();
    }

    /**
     * Runs bindActivity first so that activityName is ready for the nickname, then replaces
     * eventId and traceTag with the source's values. If activity is null, activityClass stays null
     * and pageId becomes null. Example: activity summary "Home" and fragment summary "Feed" give
     * trackNickname "Home_Feed". An empty fragment summary leaves trackNickname as bindActivity
     * set it and sets sourceName to the class name.
     */
    private void bindSource(Object source, Activity activity) {
        if (activity != null) {
            bindActivity(activity);
        }

        this.sourceClass = source.getClass().getCanonicalName();
        if (source instanceof ISatelliteInformation) {
            sourceName = ((ISatelliteInformation) source).getSummary(activity);
        }
        if (sourceName != null && !"".equals(sourceName)) {
            trackNickname = activityName == null ? sourceName : concatPageKey(activityName, sourceName);
        } else {
            sourceName = sourceClass; //默认无中文题目
        }

        pageId = activityClass;
        eventId = sourceClass;//原子操作
        pageStamp = createTime;
        traceTag = sourceClass + "@" + source.hashCode();

        newEventId = sourceClass;
        // The content suffix is appended with an underscore, e.g. class com.x.Feed with suffix "7"
        // gives "com.x.Feed_7". Without the interface, newEventId equals sourceClass.
        if (source instanceof ISatelliteContentSuffix) {
            String suffix = ((ISatelliteContentSuffix) source).getContentSuffix();
            newEventId = sourceClass + "_" + suffix;
        }
    }

    /**
     * Adds "_" and the second part only when that part is non-empty; otherwise it returns pageName
     * unchanged.
     */
    private String concatPageKey(String pageName, String sourceName) {
        StringBuilder builder = new StringBuilder(pageName);
        if (sourceName != null && !"".equals(sourceName)) {
            builder.append("_").append(sourceName);
        }
        return builder.toString();
    }

    /**
     * Uses the same joining rule as concatPageKey, for an event id and a key suffix.
     */
    private String concatEventKey(String eventId, String keySuffix) {
        StringBuilder builder = new StringBuilder(eventId);
        if (keySuffix != null && !"".equals(keySuffix)) {
            builder.append("_").append(keySuffix);
        }
        return builder.toString();
    }

    /**
     * An activity that implements ISatelliteInformation can supply a summary, which becomes the
     * nickname. It can also supply an "eventId" entry in its extra info, which replaces eventId.
     * Without a summary, activityName falls back to the canonical class name and trackNickname is
     * left untouched.
     */
    public void bindActivity(Activity activity) {
        activityClass = activity.getClass().getCanonicalName();
        if (activity instanceof ISatelliteInformation) {
            ISatelliteInformation info = (ISatelliteInformation) activity;
            activityName = info.getSummary(activity);
            Map<String, Object> extraInfo = info.getExtraInfo(activity);
            if (extraInfo != null) {
                Object eventId = extraInfo.get("eventId");
                if (eventId != null) {
                    this.eventId = eventId.toString();
                }
            }
        }
        if (activityName != null && !"".equals(activityName)) {
            trackNickname = activityName;
        } else {
            activityName = activityClass;
        }

        pageId = activityClass;
        traceTag = activityClass + "@" + activity.hashCode();
    }

    /**
     * TreeMap keeps the keys sorted. Unset string fields are stored as null values, and unset
     * numeric fields as "0". BaseProperties.init must have run, because the userid lookup goes
     * through its context.
     */
    public TreeMap toParams() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("appid", BaseProperties.getAppId());
        map.put("userid", String.valueOf(BaseProperties.getUserId()));
        map.put("traceid", BaseProperties.getTraceId());
        map.put("tracetype", String.valueOf(traceType)); // 事件类型
        map.put("seqno", String.valueOf(seqNo)); // 序号
        map.put("relativetime", String.valueOf(relativeTime)); // 相对时间
        map.put("pagestamp", String.valueOf(pageStamp)); // 页面进入时间戳
        map.put("timestamp", String.valueOf(createTime)); // 当前时间戳
        map.put("pageid", pageId); // 页面ID
        map.put("eventid", eventId); // 页面操作ID
        map.put("neweventid", newEventId); // 页面操作ID
        map.put("tracknickname", trackNickname); // 页面昵称
        map.put("resname", resName); // 资源名字
        map.put("protocolver", BaseProperties.getProtocolVersion()); // 协议版本号
        map.put("appver", BaseProperties.getAppVersion()); // App版本号
        map.put("extend", gson.toJson(extend)); // 自定义
        map.put("pageduration", String.valueOf(pageDuration)); // 页面停留
        map.put("header", gson.toJson(header));

        return map;
    }

    /**
     * autoTrack资源名为空，则上一个事件的资源名赋值到当前事件
     */
    public void mergeFrom(TrackEvent lastEvent) {
        // Only null class fields are filled, and each class is copied together with its name so
        // the pair stays consistent. pageId and pageStamp are always reset, and pageStamp takes
        // the previous event's creation time, not this event's.
        if (lastEvent == null) {
            return;
        }

        if (sourceClass == null) {
            sourceClass = lastEvent.sourceClass;
            sourceName = lastEvent.sourceName;
        }

        if (activityClass == null) {
            activityClass = lastEvent.activityClass;
            activityName = lastEvent.activityName;
        }

        pageId = activityClass;
        pageStamp = lastEvent.createTime;
    }

    public String getTraceTag() {
        return traceTag;
    }

    /**
     * Builds a new Header on each call. Device and static system info are always read. CPU and
     * memory readings are added only when the Satellite singleton enables them; otherwise those
     * header fields are left unset.
     */
    public void fillHeader(EquipmentInfoCollector collector) {
        Header header = new Header();
        header.deviceInfo = collector.getDeviceInfo();

        Satellite satellite = Satellite.INSTANCE;
        if (satellite.isCpuGet()) {
            header.cpuInfo = collector.getDynamicLoad();
        }
        header.systemInfo = collector.getStaticInfo();
        if (satellite.isEnableMem()) {
            header.memoryInfo = collector.getDynamicUsage();
        }
        this.header = header;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getEventId() {
        return eventId;
    }

    public Map<String, String> getExtend() {
        return extend;
    }

    public ITrackEventIntercept getIntercept() {
        return intercept;
    }

    public String getNewEventId() {
        return newEventId;
    }

    public String getPageId() {
        return pageId;
    }

    public String getResName() {
        return resName;
    }

    public int getSeqNo() {
        return seqNo;
    }

    /**
     * Returns the same creation time as getCreateTime.
     */
    public long getStartTime() {
        return createTime;
    }

    /**
     * Reads the shared trace id from BaseProperties, not a per-event value.
     */
    public String getTraceId() {
        return BaseProperties.getTraceId();
    }

    public int getType() {
        return traceType;
    }

    /**
     * The duration is the gap between the two creation times, e.g. 5000 minus 2000 gives 3000 ms.
     * preEvent must not be null, and a preEvent created later gives a negative value.
     */
    public void setPageDuration(TrackEvent preEvent) {
        pageDuration = createTime - preEvent.createTime;
    }

    public void setEventId(String eventId) {
        SLog.info("Satellite", "eventid:" + eventId);
        this.eventId = eventId;
    }

    public void setExtend(Map<String, String> extend) {
        this.extend = extend;
    }

    public void setIntercept(ITrackEventIntercept intercept) {
        this.intercept = intercept;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" Activity class:").append(activityClass).append(" evenTid:").append(eventId)
                .append(" type:").append(traceType);

        return sb.toString();
    }

    public void setNewEventId(String newEventId) {
        this.newEventId = newEventId;
    }

    public void setRelativeTime(long relativeTime) {
        this.relativeTime = relativeTime;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    /**
     * This annotation is kept only in source and has no members, so nothing of it remains at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
    public @interface EventType {

    }

    /**
     * getActivity returns null for a detached fragment, and bindSource then skips the activity
     * fields.
     */
    public void bindFragment(Fragment f) {
        bindSource(f, f.getActivity());
    }

    /**
     * 绑定AndroidXFragment信息到TrackEvent
     *
     * @param f Fragment
     */
    public void bindAndroidxFragment(androidx.fragment.app.Fragment f) {
        bindSource(f, f.getActivity());
    }

    /**
     * The type starts as FRAGMENT_ENTER and switches to FRAGMENT_EXIT before binding when isEnter
     * is false, so it is final before any field is filled.
     */
    public TrackEvent(androidx.fragment.app.Fragment fragment, boolean isEnter) {
        this(TrackType.FRAGMENT_ENTER);
        if (!isEnter) {
            traceType = TrackType.FRAGMENT_EXIT;
        }
        bindAndroidxFragment(fragment);
    }

    public TrackEvent(Fragment fragment, boolean isEnter) {
        this(TrackType.FRAGMENT_ENTER);
        if (!isEnter) {
            traceType = TrackType.FRAGMENT_EXIT;
        }
        bindFragment(fragment);
    }

    /**
     * Same as the fragment constructors, using ACTIVITY_ENTER and ACTIVITY_EXIT.
     */
    public TrackEvent(Activity activity, boolean isEnter) {
        this(TrackType.ACTIVITY_ENTER);
        if (!isEnter) {
            traceType = TrackType.ACTIVITY_EXIT;
        }
        bindActivity(activity);
    }
}
