package com.garvato.core.db;

import android.content.Context;

import com.duowan.basesdk.userapi.data.AccountInfo;
import com.duowan.basesdk.userapi.data.UserInfo;
import com.yy.android.sniper.api.darts.DartsApi;

import java.util.Arrays;

/**
 * The login module's database (accounts and user details) and the cores that read and write it.
 */
public final class DbAuth {

    private static final String DATABASE_NAME = "auth.db";
    private static final int DATABASE_VERSION = 1;
    private static volatile DbContext dbContext;

    private DbAuth() {
    }

    public static synchronized void init(Context context) {
        if (dbContext == null) {
            dbContext = new DbThreadContext(context, DATABASE_NAME, DATABASE_VERSION,
                    Arrays.<Class<?>>asList(AccountInfo.class, UserInfo.class));
            dbContext.open();
        }
    }

    /** Throws IllegalStateException before {@link #init}. */
    public static DbContext getDbContext() {
        DbContext context = dbContext;
        if (context == null) {
            throw new IllegalStateException("DbAuth.init was not called");
        }
        return context;
    }

    /** The core of this database registered for the given interface (IAuthDbCore, IUserDbCore). */
    public static <T> T getDao(Class<T> coreInterface) {
        return DartsApi.getDartsNullable(coreInterface);
    }
}
