/*
 * Declares a callback that takes a thread object and a throwable and returns a boolean.
 */
package com.yy.mobile.crash;

public interface IExceptionHandler {
    boolean handleException(Object thread, Throwable ex);
}
