package com.garvato.core.db;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A database and the one thread its commands run on, one after another; each command's outcome is
 * told on the main thread.
 */
public class DbThreadContext implements DbContext {

    private final Context context;
    private final int version;
    private final List<Class<?>> tables;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Thread, DbHelper> retiredHelpers = new HashMap<Thread, DbHelper>();
    private String databaseName;
    private DbHelper helper;
    private HandlerThread thread;
    private Handler handler;

    public DbThreadContext(Context context, String databaseName, int version, List<Class<?>> tables) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.databaseName = databaseName;
        this.version = version;
        this.tables = tables;
    }

    @Override
    public synchronized void setDatabaseName(String databaseName) {
        if (!databaseName.equals(this.databaseName)) {
            close();
            this.databaseName = databaseName;
        }
    }

    @Override
    public synchronized void postCommand(final DbCommand command) {
        if (!isOpen()) {
            open();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                command.realExecute();
                final DbResult result = command.getResult();
                mainHandler.post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        if (result.resultCode == DbResult.ResultCode.Successful) {
                            command.onSucceed(result.value);
                        } else {
                            command.onFail(result.error);
                        }
                    }
                });
            }
        });
    }

    @Override
    public synchronized DbHelper getHelper() {
        DbHelper retired = retiredHelpers.get(Thread.currentThread());
        if (retired != null) {
            return retired;
        }
        if (helper == null) {
            helper = new DbHelper(context, databaseName, version, tables);
        }
        return helper;
    }

    @Override
    public synchronized void close() {
        if (thread != null) {
            final HandlerThread retiredThread = thread;
            final DbHelper retiredHelper = getHelper();
            retiredHelpers.put(retiredThread, retiredHelper);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (DbThreadContext.this) {
                        retiredHelpers.remove(retiredThread);
                    }
                    retiredHelper.close();
                }
            });
            thread.quitSafely();
            thread = null;
            handler = null;
            helper = null;
        }
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    @Override
    public synchronized boolean isOpen() {
        return thread != null;
    }

    @Override
    public synchronized void open() {
        if (thread == null) {
            thread = new HandlerThread("db-" + databaseName);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }
}
