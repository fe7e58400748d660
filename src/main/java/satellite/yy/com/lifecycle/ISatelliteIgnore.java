package satellite.yy.com.lifecycle;

/**
 * 此接口用于控制 activity/fragment 是否需要统计
 */
public interface ISatelliteIgnore {

    /**
     * Checked on every activity resume; true skips tracking for that resume only.
     */
    boolean shouldIgnore();
}
