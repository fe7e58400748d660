/*
 * Implements the logging interface on top of android.util.Log, turning the tag object into a
 * string with String.valueOf and the message with String.format before passing both to the
 * matching Log level. Every method first rejects a null tag, and the methods that format also
 * reject a null format or argument array. In those cases they write a fixed error under their own
 * tag instead of the caller's message. Verbose formats its input like the others but never writes
 * anything.
 */
package satellite.yy.log;

import android.util.Log;

/**
 * description: 默认实现的日志打印类，使用安卓的默认日志打印
 * <p>
 */
public class DefaultLoggerAdapter implements LoggerAdapter {
    /**
     * Tag used only for the fixed error written when a required argument is null.
     */
    private static final String META_TAG = "DefaultLoggerAdapter";

    @Override
    public void verbose(Object object, String format, Object... param) {
        if (null == object || format == null || param == null) {
            Log.e(META_TAG, "param is null error!!!");
            return;
        }
        // verbose 级别不输出，仅格式化参数
        String.valueOf(object);
        // A malformed format still throws IllegalFormatException here, just as in the other
        // levels, because only the Log call is left out.
        String.format(format, param);
    }

    @Override
    public void error(Object object, String format, Object... param) {
        if (null == object || format == null || param == null) {
            Log.e(META_TAG, "param is null error!!!");
            return;
        }
        String tag = String.valueOf(object);
        String text = String.format(format, param);
        Log.e(tag, text);
    }

    @Override
    public void warn(Object object, String format, Object... param) {
        if (null == object || format == null || param == null) {
            Log.e(META_TAG, "param is null error!!!");
            return;
        }
        String tag = String.valueOf(object);
        String text = String.format(format, param);
        Log.w(tag, text);
    }

    @Override
    public void info(Object object, String format, Object... param) {
        if (null == object || format == null || param == null) {
            Log.e(META_TAG, "param is null error!!!");
            return;
        }
        String tag = String.valueOf(object);
        String s = String.format(format, param);
        Log.i(tag, s);

    }

    @Override
    public void errorThrowable(Object object, Throwable e) {
        if (null == object) {
            Log.e(META_TAG, "param is null error!!!");
            return;
        }
        String string = String.valueOf(object);
        // An empty message is passed, so the entry carries only the tag and the throwable's stack
        // trace.
        Log.e(string, "", e);
    }

    @Override
    public void errorWithThrowable(Object object, String format, Throwable e,
                                   Object... param) {

        if (null == object || format == null || param == null) {
            Log.e(META_TAG, "param is null error!!!");
            return;

        }
        String tag = String.valueOf(object);
        String string = String.format(format, param);
        Log.e(tag, string, e);
    }

}
