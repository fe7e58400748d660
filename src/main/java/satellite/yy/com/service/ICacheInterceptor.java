package satellite.yy.com.service;

import satellite.yy.com.data.TrackEvent;

/**
 * Sees each event before it is reported (the app caches the latest ones); true keeps the event
 * from the report delegate.
 */
public interface ICacheInterceptor {
    boolean intercept(TrackEvent event);
}
