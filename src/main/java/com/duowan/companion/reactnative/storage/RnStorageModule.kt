/*
 * Gives React Native a session-based SQL API. open creates and opens a database bridge, stores it
 * in spDBBridge under an integer session id and returns that id as a Double. execSql, execSqlBatch
 * and close use the id to find the database, so open has to come first. Any id that is not in the
 * map makes the SQL methods reject with code -1. SQL results arrive later through the bridge
 * callback and resolve the promise with a map holding code (0 on success, -1 otherwise), msg and
 * data.
 */
package com.duowan.companion.reactnative.storage

import android.util.SparseArray
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.yy.luoxi.database.bridge.MrDbBridgeImpl
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.rn.newarch_yyAimrRnNewArch.NativeStorageSpec

class RnStorageModule(context: ReactApplicationContext): NativeStorageSpec(context) {

    companion object {
        private const val TAG = "RnStorageModule"
    }

    // Open databases keyed by their session id
    private val spDBBridge = SparseArray<MrDbBridgeImpl>()

    override fun close(sessionId: Double) {
        // Numbers from JavaScript arrive as Double. The id from open started as an Int, so toInt
        // gives back the same key.
        val sessionIdInt = sessionId.toInt()
        val db = spDBBridge.get(sessionIdInt)
        RLog.info(TAG, "close db sessionId: $sessionIdInt, db: $db")
        db?.close()
        // Once the id is removed, later calls with it find no database.
        spDBBridge.remove(sessionIdInt)
    }

    override fun execSql(sessionId: Double, sql: String, isQuery: Boolean, promise: Promise) {
        val sessionIdInt = sessionId.toInt()
        val db = spDBBridge.get(sessionIdInt)
        RLog.info(TAG, "execSql sessionId: $sessionIdInt, sql: $sql, isQuery: $isQuery, db: $db")
        if (db == null) {
            promise.reject("-1", "db not opened, sessionId: $sessionIdInt")
            return
        }
        // A single statement is wrapped in a one-element list so it goes through the same bridge
        // call as a batch.
        db?.execSql(listOf(sql)) {

            RLog.info(TAG, "execSql result: $it")

            // A failed result gives code -1 and a successful one gives 0; msg and data are copied
            // from the result either way.
            val code = if (!it.isSuccess()) {
                -1
            } else {
                0
            }

            val resultMap = Arguments.createMap()
            resultMap.putInt("code", code)
            resultMap.putString("msg", it.getErrorMessage())
            resultMap.putString("data", it.getResultValue())

            promise.resolve(resultMap)
        }
    }

    override fun execSqlBatch(sessionId: Double, sql: ReadableArray, promise: Promise) {
        val sessionIdInt = sessionId.toInt()
        val db = spDBBridge.get(sessionIdInt)
        RLog.info(TAG, "execSqlBatch sessionId: $sessionIdInt, sql: $sql db: $db")
        if (db == null) {
            promise.reject("-1", "db not opened, sessionId: $sessionIdInt")
            return
        }

        // Entries with a missing or empty sql key are skipped. If reading the array throws, the
        // statements gathered before that point still run.
        val sqlList = mutableListOf<String>()
        try {
            sql.run {
                for (index in 0 until size()) {
                    val map = getMap(index)
                    val sqlStr = map.getString("sql")
                    if (!sqlStr.isNullOrEmpty()) {
                        sqlList.add(sqlStr)
                    }
                }
            }
        } catch (e: Exception) {
            RLog.error(TAG, "parse ReadableArray err: ${e.message}")
        }

        if (sqlList.isNotEmpty()) {
            db?.execSql(sqlList) {
                RLog.info(TAG, "execSqlBatch result: $it")

                val code = if (!it.isSuccess()) {
                    -1
                } else {
                    0
                }

                val resultMap = Arguments.createMap()
                resultMap.putInt("code", code)
                resultMap.putString("msg", it.getErrorMessage())
                resultMap.putString("data", it.getResultValue())

                promise.resolve(resultMap)
            }
        } else {
            // Reached when the array is empty, when no entry has a usable sql string, or when
            // parsing failed before any statement was read.
            promise.reject("-1", "sql list is empty")
        }
    }

    override fun open(name: String, version: Double): Double {
        RLog.info(TAG, "open db name: $name, version: $version")
        val db = MrDbBridgeImpl(name, version.toInt(), emptyList()).apply {
            open()
        }
        // The id is the bridge object's hash code. put replaces any database already stored under
        // the same id.
        val sessionId = db.hashCode()
        spDBBridge.put(sessionId, db)
        RLog.info(TAG, "open db name: $name, success! sessionId: $sessionId")
        return sessionId.toDouble()
    }
}
