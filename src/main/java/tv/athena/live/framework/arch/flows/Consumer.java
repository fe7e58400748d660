package tv.athena.live.framework.arch.flows;

/**
 * consume the result of previous data
 *
 */
public interface Consumer<T> {
    /**
     * Receives the result passed on by the producer it subscribed to.
     */
    void accept(T data);

    /**
     * handle error occurred.
     *
     * @param errCode code
     * @param errMsg  msg
     * @param te      extra data of the error.
     */
    <R> void onError(int errCode, String errMsg, R te);
}
