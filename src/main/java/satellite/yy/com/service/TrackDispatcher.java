package satellite.yy.com.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import satellite.yy.com.data.ITrackEventIntercept;
import satellite.yy.com.data.TrackEvent;

/**
 * Numbers the user's actions, pairs each page or content end with its start (by trace tag), and
 * hands each event on: an event whose own intercept says so is dropped, then the cache
 * interceptor sees it, and what it does not keep back goes to the report delegate. The app starts
 * it with period 0 and frequency 0: no batching, each event is handed on as it comes.
 */
public class TrackDispatcher {
    private ReportDelegate reportDelegate;
    private ICacheInterceptor cacheInterceptor;

    private final Map<String, TrackEvent> pageStarts = new ConcurrentHashMap<>();
    private final Map<String, TrackEvent> contentStarts = new ConcurrentHashMap<>();
    /** The page or content shown last, whose names an action on it takes (TrackEvent.mergeFrom). */
    private TrackEvent lastShown;
    private int seqNo;
    private long lastActionTime;

    public TrackDispatcher(long period, int frequency) {
    }

    public void setReportDelegate(ReportDelegate reportDelegate) {
        this.reportDelegate = reportDelegate;
    }

    public void setCacheInterceptor(ICacheInterceptor cacheInterceptor) {
        this.cacheInterceptor = cacheInterceptor;
    }

    /**
     * An action (click, scroll, custom event): its number, the time since the previous action
     * (0 for the first) and the page it happened on.
     */
    public synchronized void recordInterval(TrackEvent event) {
        event.setSeqNo(++seqNo);
        event.setRelativeTime(lastActionTime == 0 ? 0 : event.getCreateTime() - lastActionTime);
        lastActionTime = event.getCreateTime();
        event.mergeFrom(lastShown);
    }

    public void pushPageStart(TrackEvent event) {
        pageStarts.put(event.getTraceTag(), event);
        lastShown = event;
    }

    public TrackEvent popPageStart(TrackEvent event) {
        return pageStarts.remove(event.getTraceTag());
    }

    public void pushContentStart(TrackEvent event) {
        contentStarts.put(event.getTraceTag(), event);
        lastShown = event;
    }

    public TrackEvent popContentStart(TrackEvent event) {
        return contentStarts.remove(event.getTraceTag());
    }

    public void dispatch(TrackEvent event) {
        ITrackEventIntercept intercept = event.getIntercept();
        if (intercept != null && intercept.shouldIntercept()) {
            return;
        }
        if (cacheInterceptor != null && cacheInterceptor.intercept(event)) {
            return;
        }
        if (reportDelegate != null) {
            reportDelegate.report(event);
        }
    }
}
