/*
 * Creates a new database by running each supplied table-creation statement, in list order, on the
 * SQLite handle that the open helper passes in. SQLiteOpenHelper calls onCreate only when no
 * database with this name exists yet, which here is on the first writableDatabase access from
 * MrDbBridgeImpl's worker thread.
 */
package com.yy.luoxi.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.support.ConnectionSource
import com.yy.luoxi.database.bridge.MrDbBridgeImpl
import com.yy.mobile.util.log.MLog

import java.sql.SQLException

/**
 * MrDbHelper
 *
 * Description: Database helper
 */
class MrDbHelper(
    context: Context,
    private val dbName: String,
    dbVersion: Int,
    private val createTableSqls: List<String>
): OrmLiteSqliteOpenHelper(context, dbName, null, dbVersion) {

    override fun onCreate(database: SQLiteDatabase?, connectionSource: ConnectionSource?) {
        MLog.logInfo(MrDbBridgeImpl.TAG, "MrDbHelper onCreate, name = $dbName")
        try {
            // An empty list leaves the new database without tables; a null handle skips every
            // statement.
            createTableSqls.forEach { sql ->
                database?.execSQL(sql)
            }
        } catch (e: SQLException) {
            MLog.logErrorWithThrowable(MrDbBridgeImpl.TAG, "onCreate $dbName error", e)
        }
    }

    override fun onUpgrade(database: SQLiteDatabase?, connectionSource: ConnectionSource?, oldVersion: Int, newVersion: Int) {
        TODO("Not yet implemented")
    }
}
