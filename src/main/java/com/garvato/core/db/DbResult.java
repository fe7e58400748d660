/*
 * Outcome of a database command: a fixed result code plus a mutable value and error; the
 * no-argument constructor gives Successful with both null.
 */
package com.garvato.core.db;

public class DbResult<T> {

    public enum ResultCode {
        //执行成功
        Successful,
        //执行失败
        Failed,
    }

    public final ResultCode resultCode;
    public T value;
    public Throwable error;

    public DbResult() {
        this(ResultCode.Successful, null, null);
    }

    public DbResult(final ResultCode resultCode, final T value, final Throwable error) {
        this.resultCode = resultCode;
        this.value = value;
        this.error = error;
    }

}
