/*
 * Runs SQL against a local SQLite database on a dedicated background HandlerThread and reports
 * each run as an MrDbBridgeResult. open() starts the thread, builds the MrDbHelper and binds a
 * handler to the thread's looper. execSql wraps the statements in an MrDbBridgeCmd and queues it
 * as a message, so commands run one at a time in the order they were sent. close() stops accepting
 * work, closes the helper on that thread and ends the looper. The atomic opened flag, shared
 * across threads, gates execSql, so open() must come first.
 */
package com.yy.luoxi.database.bridge

import android.database.Cursor
import android.database.DatabaseUtils
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.os.HandlerThread
import android.os.Message
import android.os.Process
import android.util.Base64

import com.yy.luoxi.database.MrDbHelper
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.SafeDispatchHandler
import com.yy.mobile.util.log.MLog

import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * MrDbBridgeImpl
 *
 * Description: Database Bridge, the task is executed in a child thread.
 */
class MrDbBridgeImpl(
    dbName: String,
    private val dbVersion: Int,
    private val createTableSqls: List<String>
) : MrDbBridge {
    /**
     * Message code for queued commands; handleMessage ignores any other code.
     */
    private val what: Int = 1

    /**
     * Set in open() and read on the worker thread each time a command runs.
     */
    private var dbHelper: MrDbHelper? = null
    /**
     * Atomic because execSql may be called from any thread while open() and close() change it.
     */
    private val opened = AtomicBoolean(false)
    /**
     * Adds the .db suffix when it is missing, so "user" becomes "user.db" and "user.db" stays as
     * it is; the same name labels the worker thread.
     */
    private val dbName: String = if (dbName.endsWith(".db")) dbName else "$dbName.db"

    private var handler: SafeDispatchHandler? = null
    /**
     * A thread can be started only once, so open() works once per instance.
     */
    private val handlerThread =
        HandlerThread(this.dbName, Process.THREAD_PRIORITY_BACKGROUND)

    override fun open() {
        MLog.logInfo(TAG, "$this open")
        opened.set(true)
        // Must run before looper is read below; getLooper waits until the started thread has
        // prepared it.
        handlerThread.start()

        // The helper does not open the file here; that happens on the first writableDatabase
        // access inside a command, on the worker thread.
        dbHelper = MrDbHelper(
            BasicConfig.getInstance().appContext,
            dbName,
            dbVersion,
            createTableSqls
        )

        handler = object : SafeDispatchHandler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                if (msg.what == what) {
                    // Messages whose obj is not a command are dropped.
                    val cmd = msg.obj as? MrDbBridgeCmd ?: return
                    try {
                        // The returned result is discarded here; callers see it only through the
                        // callback passed to execSql.
                        cmd.invoke()
                    } catch (e: Throwable) {
                        // Any throwable from a command, including one thrown by the caller's
                        // callback, is logged so the looper keeps serving later commands.
                        MLog.logWarnFormat(TAG, "$this execute cmd fail", e)
                    }
                }
            }
        }
    }

    override fun execSql(sqls: List<String>, resultCallback: ((MrDbBridgeResult) -> Unit)?) {
        // Calls before open(), after close() or with an empty list return without invoking the
        // callback.
        if (!opened.get() || sqls.isEmpty()){
            MLog.logDebugMessage(TAG, "execSql fail. must invoke open() first")
            return
        }

        // send a command to sub-thread, and execute the sqls.
        val cmd = object: MrDbBridgeCmd {
            override fun invoke(): MrDbBridgeResult {
                val start = System.currentTimeMillis()
                // One statement runs without a transaction; two or more run in a single
                // transaction, so they all apply or none do.
                val result = if (sqls.size ==1) {
                    // With a null helper the database is null, and every statement becomes a no-op
                    // that reports success.
                    execSingleSql(sqls[0], dbHelper?.writableDatabase)
                } else {
                    execSqlBatch(sqls, dbHelper?.writableDatabase)
                }
                // Elapsed milliseconds for the statements only; the callback below is not
                // included.
                val cost = System.currentTimeMillis() - start
                MLog.logInfo(TAG, "execSql $sqls cost: $cost")

                // Runs on the worker thread, not the caller's, so UI work must be posted back.
                resultCallback?.invoke(result)

                return result
            }
        }

        // send to sub-thread  execute .
        handler?.obtainMessage(what, cmd)?.let { message ->
            handler?.sendMessage(message)
        }
    }

    override fun close() {
        MLog.logInfo(TAG, "$this close")
        opened.set(false)
        // Closed on the database thread, after the commands already queued.
        handler?.post { dbHelper?.close() }
        // quitSafely still delivers messages already due, including the close posted above, then
        // stops the looper; later sends are not delivered.
        handlerThread.quitSafely()
    }

    /**
     * batch sqls execute
     *
     * @param sqls sqls to execute.
     * @param db SQLiteDatabase
     *
     * @return MrDbBridgeResult  batch execute result.
     */
    private fun execSqlBatch(sqls: List<String>, db: SQLiteDatabase?): MrDbBridgeResult {
        MLog.logInfo(TAG, "$this execSqlBatch")
        // Stays null when every step succeeds, so the result reports success; a failed step
        // ends the batch and its transaction is rolled back.
        var error: Exception? = null
        try {
            db?.beginTransaction()
            sqls.forEach { sql ->
                execSingleSql(sql, db).error?.let { throw it }
            }
            // Reached only when every step succeeded; endTransaction commits only if this was set
            // and otherwise rolls back.
            db?.setTransactionSuccessful()
        } catch (e: Exception) {
            error = e
        } finally {
            db?.endTransaction()
        }
        // Per-statement results, SELECT rows included, are discarded; the result string is the
        // fixed label.
        return MrDbBridgeResult("execSqlBatch", error)
    }

    /**
     * single sql execute
     *
     * @param sql sql to execute.
     * @param db SQLiteDatabase
     *
     * @return MrDbBridgeResult  execute result.
     */
    private fun execSingleSql(sql: String?, db: SQLiteDatabase?): MrDbBridgeResult {
        MLog.logInfo(TAG, "$this execSingleSql: $sql")
        return try {
            // query
            val result = if (DatabaseUtils.STATEMENT_SELECT == DatabaseUtils.getSqlStatementType(sql) && sql != null) {
                val cursor: Cursor? = db?.rawQuery(sql, null)
                // use closes the cursor after conversion; a null cursor gives "[]".
                cursor.use { cursorToJson(it) }
            } else {
                // delete, insert ...
                db?.execSQL(sql)
                ""
            }

            MrDbBridgeResult(result = result, error = null)
        } catch (e: SQLException) {
            // Only SQLException becomes an error result; other exceptions reach the caller.
            MrDbBridgeResult(result = "", error = e)
        }
    }

    /**
     * 将查询结果转换为 JSON 格式的字符串
     * @param cursor 数据库查询结果的游标
     * @return JSON 格式的字符串
     */
    private fun cursorToJson(cursor: Cursor?): String {
        // Rows (1, "a") and (2, NULL) over columns id and name give
        // [{"id":1,"name":"a"},{"id":2}], because putting a null value removes the key; an empty
        // cursor gives [].
        val jsonArray = JSONArray()
        cursor?.apply {
            if (moveToFirst()) {
                do {
                    val row = JSONObject()
                    for (i in 0 until columnCount) {
                        try {
                            // A repeated column name overwrites the earlier value in the same row.
                            val wordId = this.getColumnName(i)
                            val type = getType(i)
                            when (type) {
                                // Integers are read as Long and floats as Double; NULL and other
                                // types fall back to getString.
                                Cursor.FIELD_TYPE_INTEGER -> row.put(wordId, this.getLong(i))
                                Cursor.FIELD_TYPE_FLOAT -> row.put(wordId, this.getDouble(i))
                                Cursor.FIELD_TYPE_STRING -> row.put(wordId, this.getString(i))
                                // Blobs become single-line Base64 text because JSON has no binary
                                // type.
                                Cursor.FIELD_TYPE_BLOB -> row.put(wordId, Base64.encodeToString(this.getBlob(i), Base64.NO_WRAP))
                                else -> row.put(wordId, this.getString(i))
                            }
                        } catch (e: JSONException) {
                            // Only the failing column is skipped; the row is still added with its
                            // other columns.
                            e.printStackTrace()
                        }
                    }
                    jsonArray.put(row)
                } while (moveToNext())
            }
        }
        return jsonArray.toString()
    }

    override fun toString(): String {
        return "[db:$dbName, version: $dbVersion]"
    }

    companion object {
        const val TAG = "MrDbBridge"
    }
}
