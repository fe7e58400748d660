/*
 * Base for a database command: realExecute runs the subclass's execute and stores its outcome as a
 * DbResult, which getResult exposes.
 */
package com.garvato.core.db;

public abstract class DbCommand<TResult> {

    //底层捕获到的异常/执行结果的情况
    protected DbResult<TResult> result;

    public DbResult getResult() {
        return result;
    }

    /**
     * Result is reset to a fresh Successful DbResult before execute runs, so execute can set its
     * value; any Throwable replaces it with a Failed result holding the error. This method calls
     * neither onSucceed nor onFail itself.
     */
    public final void realExecute() {
        try {
            result = new DbResult<>();
            execute();
        } catch (final Throwable e) {
            result = new DbResult<>(DbResult.ResultCode.Failed, null, e);
        }
    }

    public abstract void execute() throws Exception;
    public abstract void onSucceed(TResult result);
    public abstract void onFail(Throwable error);
}
