package com.garvato.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.yy.mobile.util.log.MLog;

import java.util.List;

/**
 * Opens one database and creates the tables of the given ORMLite entity classes.
 */
public class DbHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "DbHelper";
    private final List<Class<?>> tables;

    public DbHelper(Context context, String databaseName, int version, List<Class<?>> tables) {
        super(context, databaseName, null, version);
        this.tables = tables;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTables(connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        createTables(connectionSource);
    }

    private void createTables(ConnectionSource connectionSource) {
        for (Class<?> table : tables) {
            try {
                TableUtils.createTableIfNotExists(connectionSource, table);
            } catch (Exception e) {
                MLog.logErrorWithThrowable(TAG, "create table " + table.getSimpleName(), e);
            }
        }
    }
}
