package tv.athena.live.streambase.services.base;

/**
 * Identifies a packet by its max and min pair plus the svcType it ends up using.
 */
public interface Job {
    /**
     * 最大包
     *
     * @return int
     */
    int getMax();

    /**
     * 最小包
     *
     * @return int
     */
    int getMin();

    /**
     * 最终的svcType
     *
     * @return int
     */
    int getFinalSvcType();
}
