/*
 * Static logging entry points that forward each call, with its arguments unchanged, to the adapter
 * held by the Satellite singleton. The enabled flag and the adapter are both read again on every
 * call, not cached here. While logging is off, no adapter method runs, so no tag or message is
 * formatted.
 */
package satellite.yy.log;

import satellite.yy.com.Satellite;

/**
 * description: 日志打印类，仅在 Satellite 开启日志打印时通过其 LoggerAdapter 输出
 * <p>
 */

public class SLog {

    public static void verbose(Object object, String format, Object... arg) {

        // The flag is checked before the adapter is fetched, so the adapter is not touched while
        // logging is off. Callers still pay for building the varargs array.
        if (Satellite.INSTANCE.isLogPrinter()) {
            Satellite.INSTANCE.getLoggerAdapter().verbose(object, format, arg);
        }
    }

    public static void error(Object object, String format, Object... arg) {
        if (Satellite.INSTANCE.isLogPrinter()) {
            Satellite.INSTANCE.getLoggerAdapter().error(object, format, arg);
        }
    }

    public static void errorThrowable(Object object, Throwable e) {
        if (Satellite.INSTANCE.isLogPrinter()) {
            Satellite.INSTANCE.getLoggerAdapter().errorThrowable(object, e);
        }
    }

    public static void errorWithThrowable(Object object, String format, Throwable e,
                                          Object... arg) {
        if (Satellite.INSTANCE.isLogPrinter()) {
            Satellite.INSTANCE.getLoggerAdapter().errorWithThrowable(object, format, e, arg);
        }
    }

    public static void info(Object object, String format, Object... arg) {
        if (Satellite.INSTANCE.isLogPrinter()) {
            Satellite.INSTANCE.getLoggerAdapter().info(object, format, arg);
        }

    }

    public static void warn(Object object, String format, Object... arg) {
        if (Satellite.INSTANCE.isLogPrinter()) {
            Satellite.INSTANCE.getLoggerAdapter().warn(object, format, arg);
        }
    }
}
