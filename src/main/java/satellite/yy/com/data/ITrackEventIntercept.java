/*
 * One yes-or-no check that a TrackEvent can carry through setIntercept.
 */
package satellite.yy.com.data;

public interface ITrackEventIntercept {
    /**
     * 采集开关，判断是否进行采集
     */
    boolean shouldIntercept();
}
