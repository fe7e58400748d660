package tv.athena.live.streambase.services.logutil;

/**
 * Log output that the host installs through SLog.setLogImpl.
 */
public interface ILog {
    void debug(String tag, String msg);

    void error(String tag, String msg);

    void info(String tag, String msg);

    void verbose(String tag, String msg);

    void warn(String tag, String msg);

    void error(String tag, String msg, Throwable throwable);
}
