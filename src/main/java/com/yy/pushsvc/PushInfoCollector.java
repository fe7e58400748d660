package com.yy.pushsvc;

import java.util.concurrent.atomic.AtomicInteger;

/** Counts the push database's errors. */
public final class PushInfoCollector {
    /**
     * Eager singleton shared by the whole process.
     */
    private static final PushInfoCollector INSTANCE = new PushInfoCollector();
    /**
     * Nothing in the class resets this, so it only grows.
     */
    private final AtomicInteger dbErrors = new AtomicInteger();

    public static PushInfoCollector instance() {
        return INSTANCE;
    }

    /**
     * The atomic increment lets any thread report an error without locking.
     */
    public void dbErrorHappened() {
        dbErrors.incrementAndGet();
    }

    public int getDbErrorCount() {
        return dbErrors.get();
    }
}
