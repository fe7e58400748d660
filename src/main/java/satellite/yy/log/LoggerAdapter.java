/*
 * Declares the logging levels a backend must supply. Every method takes a tag object, five also
 * take a format string with arguments, and two carry a Throwable.
 */
package satellite.yy.log;

/**
 * description: 日志打印接口
 * <p>
 */

public interface LoggerAdapter {

    void verbose(Object tag, String format, Object... args);

    void error(Object tag, String format, Object... args);

    void warn(Object tag, String format, Object... args);

    void info(Object tag, String format, Object... args);

    void errorThrowable(Object tag, Throwable e);

    void errorWithThrowable(Object tag, String format, Throwable e,Object... args);
}
