package tv.athena.live.framework.arch.flows;

/**
 * Producer of one result, delivered to the subscribed consumer.
 */
public interface Producer<T> {

    /**
     * 执行结束通知consumer
     * @param consumer consumer
     */
    void subscribe(Consumer<T> consumer);
}
