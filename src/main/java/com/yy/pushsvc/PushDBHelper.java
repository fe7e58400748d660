/*
 * Persists push-service state in one SQLite database behind a process-wide singleton from
 * getInstance. Tables come from CREATE_SQL on a new file; on a version change onUpgrade calls
 * onUpgradeNtoN+1 by reflection, and on any failed step drops and recreates every table. Callers
 * record received messages and notification states (both trimmed to their newest 500 rows), a
 * bound account and a delayed message (single-row tables kept by delete-then-insert), and four
 * start/end interval logs plus one network-access log, which are appended, closed, shifted, pruned
 * and range-checked. String key/value pairs go to str_2_str_table, or to a SharedPreferences file
 * when the constructor created one. Most methods log database errors, report them to
 * PushInfoCollector and return a neutral value such as null, -1 or false.
 */
package com.yy.pushsvc;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.yy.pushsvc.msg.PushMessage;
import com.yy.pushsvc.msg.RegPushAppV2Req;
import com.yy.pushsvc.msg.TicketInfo;
import com.yy.pushsvc.thirdparty.ThirdPartyPushType;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushTimeCalculator;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate for a fresh file and onUpgrade or
 * onDowngrade when the stored version differs from mDBVer. The constructor is private, so
 * getInstance is the only way to obtain a helper.
 */
public class PushDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "PushDBHelper";
    /**
     * File name handed to SQLiteOpenHelper; the database lives under the app's database directory
     * with this name and is shared by every caller of getInstance.
     */
    private static String mDBName = "com.yy.pushsvc.db";
    /**
     * Schema version compared against the one stored in the file. Raising it needs a public method
     * named after each new step, because onUpgrade looks steps up by name: moving to 15 requires
     * onUpgrade14to15(SQLiteDatabase) returning boolean, or every table is dropped and recreated
     * empty.
     */
    private static int mDBVer = 14;
    /**
     * Lazily created by getInstance and then reused; being static, it keeps the first Context it
     * was built with for the life of the process.
     */
    private static PushDBHelper mHelper = null;

    /**
     * Create statements keyed by table name. onCreate and rebuildDB run every entry, while upgrade
     * steps and rebuildStateCollectionData fetch single entries by key, so a new table needs an
     * entry here and a matching one in DROP_SQL. HashMap iteration order is unspecified, which
     * does not matter because no statement refers to another table.
     */
    private static final Map<String, String> CREATE_SQL = new HashMap<String, String>() {
        {
            put("push_info", "create table push_info(token varchar(256), deviceid varchar(64), mac varchar(64));");
            put("push_ctl_info", "create table push_ctl_info(test integer);");
            put("push_jni_watcher", "create table push_jni_watcher(pid integer);");
            // Column order matters here: getPushAccountInfoFromDB reads columns 0 to 6 by
            // position, and onUpgrade10to11 appends multi, appver, thirdpartytoken and umengtoken
            // in this same order, so fresh and upgraded tables line up.
            put("push_account_info", "create table push_account_info(appid integer primary key, account varchar(64), ticket varchar(64), multi bit, appver varchar(64), thirdpartytoken varchar(256), umengtoken varchar(256));");
            // state is a bit set that recordMsg starts at 1, addMsgState ORs bits into and
            // clearMsgState removes bits from; msgflag marks third-party messages, and
            // getUnreportedMsgs skips rows whose state is 0 or whose msgflag is 1.
            put("push_msg",
                    "create table push_msg(id integer primary key autoincrement, msg_id long, msg_body varchar(4096), state long, msgflag bit, time_stamp long);");
            put("push_start_info", "create table push_start_info(start_time long, times integer);");
            put("push_receivers", "create table push_receivers(id integer primary key autoincrement, pkg_name varchar(128), class_name varchar(128));");
            put("push_ctl_info_from_server", "create table push_ctl_info_from_server(version integer, stop integer, not_restart integer, no_crash_report integer);");
            put("push_svc_alive_time_table", "create table push_svc_alive_time_table(id integer primary key autoincrement, start long, end long);");
            put("push_svc_net_time_table", "create table push_svc_net_time_table(id integer primary key autoincrement, type integer, start long, end long);");
            put("push_svc_tcp_time_table", "create table push_svc_tcp_time_table(id integer primary key autoincrement, tcp_connected integer, start long, end long);");
            put("app_running_status_table", "create table app_running_status_table(id integer primary key autoincrement, status integer, start long, end long);");
            put("app_net_access_table", "create table app_net_access_table(id integer primary key autoincrement, status integer, time long);");
            put("push_cmd_time_table", "create table push_cmd_time_table(cmd varchar(64) primary key, cmd_key long, time long);");
            put("str_2_str_table", "create table str_2_str_table(id integer primary key autoincrement, key_str varchar(256), val_str varchar(256));");
            // getTicket reads account, app_ticket and app_ticke_type by positions 0, 1 and 2. The
            // column name app_ticke_type is used literally by savePushAccountToPersistence and
            // onUpgrade12to13, so all three must change together if it is renamed.
            put("push_account_bind_token", "create table push_account_bind_token(account varchar(64) ,app_ticket varchar(256), app_ticke_type integer);");
            put("push_notification_state_statistics", "create table push_notification_state_statistics(id integer primary key autoincrement, pushchannel varchar(64), state long, pushid long, msgid long);");
            // getPushDelayMsg reads positions 1 to 6 (pushid through trans_type) into
            // PushDelayMsg, skipping id at 0 and time_stamp at 7; inserting a column before
            // trans_type would shift those reads.
            put("push_delaymsg_table", "create table push_delaymsg_table(id integer primary key autoincrement, pushid long, msgid long, msg_body varchar(4096), msg_time long, msg_channel integer, trans_type integer, time_stamp long);");
            put("push_repetitive_msg", "create table push_repetitive_msg(id integer primary key autoincrement, msgid long);");
            put("push_localpush_table", "create table push_localpush_table(id integer primary key autoincrement, pushid varchar(256), msg_body varchar(4096), createtime long, ttl integer, unread integer);");
            put("push_recv_history", "create table push_recv_history(id integer primary key autoincrement, msgid long, time_stamp long);");
        }
    };

    /**
     * Drop statements with the same keys as CREATE_SQL. They have no if exists clause, so
     * deleteAllTable and rebuildStateCollectionData check isTableExist first; dropping a table
     * that is absent would throw.
     */
    private static final Map<String, String> DROP_SQL = new HashMap<String, String>() {
        {
            put("push_info", "drop table push_info;");
            put("push_ctl_info", "drop table push_ctl_info;");
            put("push_jni_watcher", "drop table push_jni_watcher;");
            put("push_account_info", "drop table push_account_info;");
            put("push_msg", "drop table push_msg;");
            put("push_start_info", "drop table push_start_info;");
            put("push_receivers", "drop table push_receivers;");
            put("push_ctl_info_from_server", "drop table push_ctl_info_from_server;");
            put("push_svc_alive_time_table", "drop table push_svc_alive_time_table;");
            put("push_svc_net_time_table", "drop table push_svc_net_time_table;");
            put("push_svc_tcp_time_table", "drop table push_svc_tcp_time_table;");
            put("app_running_status_table", "drop table app_running_status_table;");
            put("app_net_access_table", "drop table app_net_access_table;");
            put("push_cmd_time_table", "drop table push_cmd_time_table;");
            put("str_2_str_table", "drop table str_2_str_table;");
            put("push_account_bind_token", "drop table push_account_bind_token;");
            put("push_notification_state_statistics", "drop table push_notification_state_statistics;");
            put("push_delaymsg_table", "drop table push_delaymsg_table;");
            put("push_repetitive_msg", "drop table push_repetitive_msg;");
            put("push_localpush_table", "drop table push_localpush_table;");
            put("push_recv_history", "drop table push_recv_history;");
        }
    };

    /**
     * Context from the first getInstance call; used to open the preference file, to read the app
     * key in recordMsg and for the push support checks in getAllToken.
     */
    private Context mcontext;
    /**
     * Non-null only when the constructor's condition holds. When set, every string key/value read
     * and write goes to this file, and rows already in str_2_str_table are no longer consulted.
     */
    private SharedPreferences sp = null;

    /**
     * SQLiteOpenHelper does not open the file here; the first getWritableDatabase or
     * getReadableDatabase call opens it and runs onCreate, onUpgrade or onDowngrade as needed.
     */
    private PushDBHelper(Context context) {
        super(context, mDBName, null, mDBVer);
        mcontext = context;
        // on Huawei devices up to Android 11 the string key/value pairs are kept in SharedPreferences instead of the db
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R && Build.MANUFACTURER.equals("HUAWEI")) {
            sp = mcontext.getSharedPreferences("db_StrKey2StrVal", Context.MODE_PRIVATE);
        }
    }

    /**
     * Inserts a new pair into whichever store sp selects. addOrUpdateStrKey2StrVal calls it only
     * after hasStrKey reported the key absent, because the table path would otherwise add a second
     * row for the same key.
     */
    private void addStrKey2StrVal(String str_key, String str_val) {
        if (sp != null) {
            addStrKey2StrValSp(str_key, str_val);
        } else {
            addStrKey2StrValDb(str_key, str_val);
        }
    }

    /**
     * Plain insert with no uniqueness check on key_str: two calls with one key leave two rows, and
     * getStrValDb then returns the value of whichever row its query yields first. A null key or
     * value is rejected before the database is opened.
     */
    private void addStrKey2StrValDb(String str_key, String str_val) {
        if (str_key == null || str_val == null) {
            PushLog.log("PushDBHelper.addStrKey2StrValDb invalid args, key=" + str_key + ", value=" + str_val);
            return;
        }

        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            PushLog.log("PushDBHelper.addStrKey2StrVal key=" + str_key + ", value=" + str_val);

            ContentValues values = new ContentValues();
            values.put("key_str", str_key);
            values.put("val_str", str_val);
            // insert returns the new row id, or -1 when the row was not written; that case is
            // logged and otherwise ignored, since the method returns nothing.
            long retID = db.insert("str_2_str_table", null, values);
            if (retID < 0) {
                PushLog.log("PushDBHelper.addStrKey2StrVal failed on saving to db");
                return;
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.addStrKey2StrVal can not open db for writeable: " + e.toString());
            // A failure, including being unable to open the database, is logged and counted
            // through PushInfoCollector rather than thrown, so callers never see an exception from
            // this write.
            PushInfoCollector.instance().dbErrorHappened();
        }
    }

    /**
     * SharedPreferences variant; putString overwrites or creates, and apply makes the value
     * visible to later reads at once while writing to disk in the background.
     */
    private void addStrKey2StrValSp(String str_key, String str_val) {
        if (str_key == null || str_val == null) {
            PushLog.log("PushDBHelper.addStrKey2StrValDb invalid args, key=" + str_key + ", value=" + str_val);
            return;
        }
        sp.edit().putString(str_key, str_val).apply();
    }

    /**
     * Reports whether a table has a column by inspecting the cursor's column names. Returns false
     * both when the column is absent and when the query fails, such as for a missing table, so
     * upgrade steps that rely on it then attempt the alter.
     */
    private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // The limit argument "0" fetches no rows, yet the cursor still carries the full column
            // list that getColumnIndex searches.
            cursor = db.query(tableName, null, null, null, null, null, null, "0");
            result = (cursor != null && (cursor.getColumnIndex(columnName) != -1));
        } catch (Exception e) {
            PushLog.log("PushDBHelper.checkColumnExists... error" + e.getMessage());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Drops every table listed in DROP_SQL that currently exists in db, using the connection
     * supplied by the caller so it works inside onUpgrade. An exception ends the loop, leaving any
     * tables not yet reached in place, and is only logged.
     */
    private void deleteAllTable(SQLiteDatabase db) {
        try {
            for (Map.Entry<String, String> tmp : DROP_SQL.entrySet()) {
                String tableName = tmp.getKey();
                String dropSql = tmp.getValue();
                if (isTableExist(db, tableName)) {
                    db.execSQL(dropSql);
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "deleteAllTable: ", e);
        }
    }

    /**
     * Scans app_net_access_table for any time outside 0..Integer.MAX_VALUE, the range
     * addAppNetworkAccess enforces on insert, and stops at the first bad row. A query error leaves
     * the result false, so it never triggers a rebuild by itself.
     */
    private boolean dirtyDataInAppNetworkAccess() {
        boolean isDirtyData = false;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return false;
            }

            cursor = db.rawQuery("select * from app_net_access_table;", null);
            while (cursor.moveToNext()) {
                long time = cursor.getLong(cursor.getColumnIndex("time"));

                if (time > Integer.MAX_VALUE || time < 0) {
                    PushLog.log("PushDBHelper.getAppNetworkAccess, find dirty data, time=" + time);
                    isDirtyData = true;
                    break;
                }
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.getAppNetworkAccess can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return isDirtyData;
    }

    /**
     * Same range scan as dirtyDataInAppNetworkAccess, over both start and end of
     * app_running_status_table; a row with start 5 and end -1 makes it return true and ends the
     * scan.
     */
    private boolean dirtyDataInAppRunningStatusTimeTable() {
        boolean isDirtyData = false;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return false;
            }

            cursor = db.rawQuery("select * from app_running_status_table;", null);
            while (cursor.moveToNext()) {
                long start = cursor.getLong(cursor.getColumnIndex("start"));
                long end = cursor.getLong(cursor.getColumnIndex("end"));

                if (start > Integer.MAX_VALUE || end > Integer.MAX_VALUE || start < 0 || end < 0) {
                    PushLog.log("PushDBHelper.dirtyDataInAppRunningStatusTimeTable, find dirty data, start=" + start + ", end=" + end);
                    isDirtyData = true;
                    break;
                }
            }
        } catch (Throwable e) {
            PushLog.inst();
            PushLog.log("PushDBHelper.getAppRunningStatusTimeTable can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return isDirtyData;
    }

    /**
     * Range scan of push_svc_net_time_table start and end values; a row whose start exceeds
     * Integer.MAX_VALUE, which revise calls can produce by adding a delta, is enough to report
     * dirty data.
     */
    private boolean dirtyDataInNetStatusTimeTable() {
        boolean isDirtyData = false;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return false;
            }

            cursor = db.rawQuery("select * from push_svc_net_time_table;", null);
            while (cursor.moveToNext()) {
                long start = cursor.getLong(cursor.getColumnIndex("start"));
                long end = cursor.getLong(cursor.getColumnIndex("end"));

                if (start > Integer.MAX_VALUE || end > Integer.MAX_VALUE || start < 0 || end < 0) {
                    PushLog.inst();
                    PushLog.log("PushDBHelper.dirtyDataInNetStatusTimeTable, find dirty data, start=" + start + ", end=" + end);
                    isDirtyData = true;
                    break;
                }
            }
        } catch (Throwable e) {
            PushLog.inst();
            PushLog.log("PushDBHelper.dirtyDataInNetStatusTimeTable can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return isDirtyData;
    }

    /**
     * Range scan of push_svc_alive_time_table; any start or end below 0 or above Integer.MAX_VALUE
     * returns true, letting clearDirtyData rebuild all five interval tables.
     */
    private boolean dirtyDataInPushSvcRunningTime() {
        boolean isDirtyData = false;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return false;
            }

            cursor = db.rawQuery("select * from push_svc_alive_time_table;", null);
            while (cursor.moveToNext()) {
                long start = cursor.getLong(cursor.getColumnIndex("start"));
                long end = cursor.getLong(cursor.getColumnIndex("end"));

                if (start > Integer.MAX_VALUE || end > Integer.MAX_VALUE || start < 0 || end < 0) {
                    isDirtyData = true;
                    PushLog.log("PushDBHelper.dirtyDataInPushSvcRunningTime, find dirty data, start=" + start + ", end=" + end);
                    break;
                }
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.dirtyDataInPushSvcRunningTime can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return isDirtyData;
    }

    /**
     * Range scan of push_svc_tcp_time_table; the last of the short-circuited checks in
     * clearDirtyData, so it runs only when the four before it found nothing.
     */
    private boolean dirtyDataInTcpStatusTimeTable() {
        boolean isDirtyData = false;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return false;
            }

            cursor = db.rawQuery("select * from push_svc_tcp_time_table;", null);
            while (cursor.moveToNext()) {
                long start = cursor.getLong(cursor.getColumnIndex("start"));
                long end = cursor.getLong(cursor.getColumnIndex("end"));

                if (start > Integer.MAX_VALUE || end > Integer.MAX_VALUE || start < 0 || end < 0) {
                    PushLog.log("PushDBHelper.dirtyDataInTcpStatusTimeTable, find dirty data, start=" + start + ", end=" + end);
                    isDirtyData = true;
                    break;
                }
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.dirtyDataInTcpStatusTimeTable can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return isDirtyData;
    }

    /**
     * Lazily builds the single helper under the class lock so two threads cannot create two
     * helpers over the same file. The context argument only matters on the first call; later calls
     * return the existing helper regardless of what they pass.
     */
    public static synchronized PushDBHelper getInstance(Context context) {
        if (mHelper == null) {
            mHelper = new PushDBHelper(context);
        }
        return mHelper;
    }

    /**
     * Returns val_str from the first row whose key_str matches, or null for a null key, a missing
     * key, an unopened database or a read error. Only SQLiteException is caught here, unlike most
     * methods in this class.
     */
    private String getStrValDb(String str_key) {
        String val = null;
        if (str_key == null) {
            return val;
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                return val;
            }
            cursor = db.rawQuery("select * from str_2_str_table where key_str=?", new String[] { str_key });
            if (cursor.moveToNext()) {
                val = cursor.getString(cursor.getColumnIndex("val_str"));
            }
        } catch (SQLiteException e) {
            PushLog.log("PushDBHelper.getStrVal " + e.getMessage());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return val;
    }

    /**
     * A null key returns null without touching the file; otherwise the stored string, or the
     * getString default when the key is absent.
     */
    private String getStrValSp(String str_key) {
        if (str_key == null) {
            return null;
        }
        return sp.getString(str_key, "");
    }

    /**
     * True when at least one row carries the key. The key passes through String.valueOf, so a null
     * key is searched as the text null rather than throwing.
     */
    private boolean hasStrKeyDb(String str_key) {
        boolean ret = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                return ret;
            }
            cursor = db.query("str_2_str_table", null, "key_str=?", new String[] { String.valueOf(str_key) }, null, null, null);
            if (cursor.moveToFirst()) {
                ret = true;
            }
        } catch (SQLiteException e) {
            PushLog.log("PushDBHelper.hasStrKey " + e.getMessage());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * An entry counts as present whatever its value, as SharedPreferences.contains only checks the
     * key.
     */
    private boolean hasStrKeySp(String str_key) {
        return sp.contains(str_key);
    }

    /**
     * Tri-state result: 1 when count(*) is 0 or no row comes back, 0 when it is positive, and -1
     * for a null name, an unopened database, a missing count column or an exception.
     * isEmptyDelayTable folds this into a boolean; the other wrappers return the int unchanged.
     */
    private int isTableEmpty(String tableName) {
        if (tableName == null) {
            return -1;
        }

        int ret = -1;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return -1;
            }

            // count(*) is requested as a column name, so getColumnIndex below must look it up by
            // exactly that text.
            cursor = db.query(tableName, new String[] { "count(*)" }, null, null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                int idx = cursor.getColumnIndex("count(*)");
                if (idx != -1) {
                    int val = cursor.getInt(idx);
                    if (val == 0) {
                        ret = 1;
                    } else if (val > 0) {
                        ret = 0;
                    }
                } else {
                    PushLog.log("PushDBHelper.isTableEmpty invalid index=" + idx);
                }
            } else {
                PushLog.log("PushDBHelper.isTableEmpty is empty");
                ret = 1;
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.isTableEmpty can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Fallback used by onUpgrade when a step fails or is missing: drops every existing table, then
     * runs each create statement, so the schema becomes current and all stored data is gone. A
     * create error stops the loop and is only logged.
     */
    private void rebuildDB(SQLiteDatabase db) {
        PushLog.log(TAG, ".rebuildDB");
        deleteAllTable(db);
        try {
            for (Map.Entry<String, String> tmp : CREATE_SQL.entrySet()) {
                String tableName = tmp.getKey();
                String createSql = tmp.getValue();
                db.execSQL(createSql);
            }
        } catch (Throwable e) {
            PushLog.log(TAG, "- rebuildDB: " + e);
        }
    }

    /**
     * Drops and recreates only the five time-log tables, discarding their rows while messages,
     * accounts and key/value data stay. SQL errors are not caught here, so they reach the caller
     * of clearDirtyData; a null database is only logged.
     */
    private void rebuildStateCollectionData() {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            PushLog.log("PushDBHelper.rebuildStateCollectionData, open db failed");
            return;
        }

        // The same five tables the dirtyData checks scan; the recreate statements below must cover
        // exactly this list.
        String[] tables = new String[] {
                "push_svc_alive_time_table",
                "push_svc_net_time_table",
                "push_svc_tcp_time_table",
                "app_running_status_table",
                "app_net_access_table",
        };
        // The create statements that follow are plain create table, so each existing table has to
        // be dropped first or its recreation would throw.
        for (int i = 0; i < tables.length; ++i) {
            String table = tables[i];
            if (isTableExist(db, table)) {
                String dropSql = DROP_SQL.get(table);
                db.execSQL(dropSql);
            }
        }

        String createSql = CREATE_SQL.get("push_svc_alive_time_table");
        db.execSQL(createSql);
        createSql = CREATE_SQL.get("push_svc_net_time_table");
        db.execSQL(createSql);
        createSql = CREATE_SQL.get("push_svc_tcp_time_table");
        db.execSQL(createSql);
        createSql = CREATE_SQL.get("app_running_status_table");
        db.execSQL(createSql);
        createSql = CREATE_SQL.get("app_net_access_table");
        db.execSQL(createSql);
    }

    /**
     * Routes an overwrite to the preference file or the table, mirroring addStrKey2StrVal; reached
     * from addOrUpdateStrKey2StrVal after hasStrKey found the key.
     */
    private void updateStrKey2StrVal(String str_key, String str_val) {
        if (sp != null) {
            updateStrKey2StrValSp(str_key, str_val);
        } else {
            updateStrKey2StrValDb(str_key, str_val);
        }
    }

    /**
     * Changes val_str on every row whose key_str matches, but only after a query confirms one
     * exists; when none does it writes nothing, so it never creates a key. Null key or value is
     * rejected first.
     */
    private void updateStrKey2StrValDb(String str_key, String str_val) {
        if (str_key == null || str_val == null) {
            PushLog.log("PushDBHelper.updateStrKey2StrValDb invalid args, key=" + str_key + ", value=" + str_val);
            return;
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }
            cursor = db.query("str_2_str_table", null, "key_str=?", new String[] { str_key }, null, null, null);
            if (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("key_str", str_key);
                values.put("val_str", str_val);
                PushLog.log("PushDBHelper.updateStrKey2StrVal, key=" + str_key + ", value=" + str_val);
                db.update("str_2_str_table", values, "key_str=?", new String[] { str_key });
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.updateStrKey2StrVal can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Same write as addStrKey2StrValSp; putString overwrites or creates, so on this path the
     * add/update split has no effect.
     */
    private void updateStrKey2StrValSp(String str_key, String str_val) {
        if (str_key == null || str_val == null) {
            PushLog.log("PushDBHelper.updateStrKey2StrValSp invalid args, key=" + str_key + ", value=" + str_val);
            return;
        }
        sp.edit().putString(str_key, str_val).apply();
    }

    /**
     * Appends one status/time sample after checking time lies within 0..Integer.MAX_VALUE;
     * out-of-range values are logged and dropped, keeping the invariant
     * dirtyDataInAppNetworkAccess later checks.
     */
    public void addAppNetworkAccess(int state, long time) {
        if (time > Integer.MAX_VALUE || time < 0) {
            PushLog.log("PushDBHelper.addAppNetworkAccess invalid args, status=" + state + ", time=" + time);
            return;
        }

        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            PushLog.log("PushDBHelper.addAppNetworkAccess status=" + state + ", time=" + time);

            ContentValues values = new ContentValues();
            values.put("status", state);
            values.put("time", time);
            long retID = db.insert("app_net_access_table", null, values);
            if (retID < 0) {
                PushLog.log("PushDBHelper.addAppNetworkAccess failed on saving to db");
                return;
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.addAppNetworkAccess can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        }
    }

    /**
     * Appends an interval with its status; start and end must each lie within
     * 0..Integer.MAX_VALUE. updateAppRunningStatusToTimeTable can later change end on the row with
     * the highest id, which is the one this call inserted last.
     */
    public void addAppRunningStatusToTimeTable(int status, long start, long end) {
        if (start > Integer.MAX_VALUE || end > Integer.MAX_VALUE || start < 0 || end < 0) {
            PushLog.inst();
            PushLog.log("PushDBHelper.addAppRunningStatusToTimeTable invalid args, status=" + status + ", start=" + start + ", end=" + end);
            return;
        }

        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            PushLog.log("PushDBHelper.addAppRunningStatusToTimeTable status=" + status + ", start=" + start + ", end=" + end);

            ContentValues values = new ContentValues();
            values.put("status", status);
            values.put("start", start);
            values.put("end", end);
            long retID = db.insert("app_running_status_table", null, values);
            if (retID < 0) {
                PushLog.log("PushDBHelper.addAppRunningStatusToTimeTable failed on saving to db");
                return;
            }
        } catch (Throwable e) {
            PushLog.inst();
            PushLog.log("PushDBHelper.addAppRunningStatusToTimeTable can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        }
    }

    /**
     * Merges newState into the stored bit set with OR, so bits are only added: stored 1 with
     * newState 4 becomes 5, and passing 4 again leaves 5. The state comes from the first matching
     * row, but the update applies to every row with that msg_id; an unknown msgid changes nothing.
     */
    public void addMsgState(long msgid, long newState) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }
            cursor = db.query("push_msg", null, "msg_id=" + msgid, null, null, null, null);
            if (cursor.moveToNext()) {
                long oldState = cursor.getLong(cursor.getColumnIndex("state"));
                newState |= oldState;
                ContentValues values = new ContentValues();
                values.put("state", newState);
                PushLog.log("PushDBHelper.addMsgState, msgid=" + msgid + " updating state to " + values.getAsLong("state"));
                db.update("push_msg", values, "msg_id=" + msgid, null);
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.addMsgState can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Appends a network-type interval under the shared range rule; getLastNetStatus reads type
     * back from the newest row and updateNetworkStatusToTimeTable later moves that row's end.
     */
    public void addNetworkStatusToTimeTable(int type, long start, long end) {
        if (start > Integer.MAX_VALUE || end > Integer.MAX_VALUE || start < 0 || end < 0) {
            PushLog.log("PushDBHelper.addNetworkStatusToTimeTable invalid args, type=" + type + ", start=" + start + ", end=" + end);
            return;
        }

        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            PushLog.log("PushDBHelper.addNetworkStatusToTimeTable type=" + type + ", start=" + start + ", end=" + end);

            // insert new time info to database
            ContentValues values = new ContentValues();
            values.put("type", type);
            values.put("start", start);
            values.put("end", end);
            long retID = db.insert("push_svc_net_time_table", null, values);
            if (retID < 0) {
                PushLog.log("PushDBHelper.addNetworkStatusToTimeTable failed on saving to db");
                return;
            }
        } catch (Throwable e) {
            PushLog.inst();
            PushLog.log("PushDBHelper.addNetworkStatusToTimeTable can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        }
    }

    /**
     * Public entry for writing a pair: a null key or value is ignored, otherwise hasStrKey picks
     * update or insert so the table path keeps one row per key. Exceptions from either branch are
     * logged and swallowed.
     */
    public void addOrUpdateStrKey2StrVal(String str_key, String str_val) {
        if (str_key == null || str_val == null) {
            return;
        }

        try {
            if (hasStrKey(str_key)) {
                updateStrKey2StrVal(str_key, str_val);
            } else {
                addStrKey2StrVal(str_key, str_val);
            }
        } catch (Exception e) {
            PushLog.log(TAG, ".addOrUpdateStrKey2StrVal Exception:" + e);
        }
    }

    /**
     * Appends one service-alive interval. getPushSvcRunningTimeBefore maps these rows by start, so
     * two rows with the same start collapse there into the one read last.
     */
    public void addPushSvcRunningTime(long start, long end) {
        if (start > Integer.MAX_VALUE || end > Integer.MAX_VALUE || start < 0 || end < 0) {
            PushLog.log("PushDBHelper.addPushSvcRunningTime invalid args, start=" + start + ", end=" + end);
            return;
        }

        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            PushLog.log("PushDBHelper.addPushSvcRunningTime start=" + start + ", end=" + end);

            ContentValues values = new ContentValues();
            values.put("start", start);
            values.put("end", end);
            long retID = db.insert("push_svc_alive_time_table", null, values);
            if (retID < 0) {
                PushLog.log("PushDBHelper.addPushSvcRunningTime failed on saving to db");
                return;
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.addPushSvcRunningTime can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        }
    }

    /**
     * Registers a package/class pair at most once: if an identical row already exists the call
     * returns without writing. getAppReceivers later turns every row into a ComponentName.
     */
    public void addReceiver(String packageName, String className) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            // first, check if the receiver is in the db, if yes, abort
            cursor = db.query("push_receivers", null, "pkg_name=? and class_name=?",
                    new String[] { String.valueOf(packageName), String.valueOf(className) }, null, null, null);
            if (cursor.moveToNext()) {
                // we already have this one, just exit
                PushLog.log("PushDBHelper.addReceiver found receiver named " + packageName + "/" + className);
                return;
            }

            PushLog.log("PushDBHelper.addReceiver not found receiver named " + packageName + "/" + className);

            // insert new receiver to database
            ContentValues values = new ContentValues();
            values.put("pkg_name", packageName);
            values.put("class_name", className);
            long retID = db.insert("push_receivers", null, values);
            if (retID < 0) {
                PushLog.log("PushDBHelper.addReceiver failed on saving receiver to db");
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.addReceiver can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Stores the boolean as 1 or 0 in tcp_connected; getTcpStatusTimeTable maps it back by
     * comparing with 1, while getLastTcpStatus returns the raw int.
     */
    public void addTcpStatusToTimetable(boolean tcpConnected, long start, long end) {
        if (start > Integer.MAX_VALUE || end > Integer.MAX_VALUE || start < 0 || end < 0) {
            PushLog.log("PushDBHelper.addTcpStatusToTimetable invalid args, tcp_connected=" + tcpConnected + ", start=" + start + ", end=" + end);
            return;
        }

        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            PushLog.log("PushDBHelper.addTcpStatusToTimetable tcp_connected=" + tcpConnected + ", start=" + start + ", end=" + end);

            // insert new time info to database
            ContentValues values = new ContentValues();
            values.put("tcp_connected", tcpConnected ? 1 : 0);
            values.put("start", start);
            values.put("end", end);
            long retID = db.insert("push_svc_tcp_time_table", null, values);
            if (retID < 0) {
                PushLog.log("PushDBHelper.addTcpStatusToTimetable failed on saving to db");
                return;
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.addTcpStatusToTimetable can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        }
    }

    /**
     * An id is valid when push_msg has no row for it; the notification-state table that
     * isDuplicateMsg uses is not consulted. A read error makes isReduplicateMsg return false, so
     * the id then counts as valid.
     */
    public boolean checkMsgValidity(long msgid) {
        return !isReduplicateMsg(msgid);
    }

    /**
     * Deletes every row of push_receivers; afterwards getAppReceivers returns null until
     * addReceiver adds one again.
     */
    public void clearAllReceivers() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            PushLog.log("PushService.clearAllReceivers");
            db.delete("push_receivers", null, null);
        } catch (SQLiteException e) {
            PushLog.log("PushDBHelper.clearAllReceivers can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        }
    }

    /**
     * Deletes network-access samples with time below svcStart. Unlike the other
     * clear...BeforeStart methods there is no clamp to the newest row, so an svcStart above every
     * stored time empties the table.
     */
    public void clearAppNetAccessBeforeStart(long svcStart) {
        PushLog.log("PushDBHelper.clearAppNetAccessBeforeStart time=" + svcStart);
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                String strSQL = "delete from app_net_access_table where time<" + svcStart;
                db.execSQL(strSQL);
            }
        } catch (Throwable e) {
            PushLog.inst();
            PushLog.log("PushDBHelper.clearAppNetAccessBeforeStart can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        }
    }

    /**
     * Prunes intervals that started before svcStart but never the newest row, because svcStart is
     * lowered to the newest row's start when larger. Starts 100, 200, 300: svcStart 500 becomes
     * 300 and deletes 100 and 200; svcStart 150 deletes only 100. An empty table gives lastStart
     * 0, so nothing is deleted.
     */
    public void clearAppRunningStatusBeforeStart(long svcStart) {
        PushLog.log("PushDBHelper.clearAppRunningStatusBeforeStart start=" + svcStart);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            cursor = db.rawQuery("SELECT start FROM app_running_status_table order by id desc limit 1", null);
            long lastStart = 0;
            if (cursor != null && cursor.moveToNext()) {
                int idx = cursor.getColumnIndex("start");
                if (idx != -1) {
                    lastStart = cursor.getLong(idx);
                } else {
                    PushLog.log("PushDBHelper.clearAppRunningStatusBeforeStart invalid index=" + idx);
                }
            } else {
                PushLog.log("PushDBHelper.clearAppRunningStatusBeforeStart failed");
            }

            // Newest means highest id, not largest start, so after revise calls shift some starts
            // the protected row is still the last one inserted.
            if (svcStart >= lastStart) {
                svcStart = lastStart;
            }
            String strSQL = "delete from app_running_status_table where start<" + svcStart;
            db.execSQL(strSQL);
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.clearAppRunningStatusBeforeStart can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Rebuilds the five time-log tables when any of them holds a value outside
     * 0..Integer.MAX_VALUE. The checks short-circuit, so scanning stops at the first dirty table,
     * and the rebuild then clears all five regardless of which one was bad.
     */
    public void clearDirtyData() {
        boolean needClearData = false;
        if (dirtyDataInAppNetworkAccess() ||
                dirtyDataInAppRunningStatusTimeTable() ||
                dirtyDataInNetStatusTimeTable() ||
                dirtyDataInPushSvcRunningTime() ||
                dirtyDataInTcpStatusTimeTable()
        ) {
            needClearData = true;
        }

        if (needClearData) {
            rebuildStateCollectionData();
        }
    }

    /**
     * Counterpart of addMsgState that removes the given bits from the first matching message's
     * state; an unknown msgid changes nothing, and the update is written to every row with that
     * msg_id.
     */
    public void clearMsgState(long msgid, long newState) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }
            cursor = db.query("push_msg", null, "msg_id=" + msgid, null, null, null, null);
            if (cursor.moveToNext()) {
                PushLog.log("PushDBHelper.clearMsgState found msg with msgid = " + msgid);
                long oldState = cursor.getLong(cursor.getColumnIndex("state"));
                if (oldState == 0) {
                    return;
                }
                // Clears each bit set in newState. Example: stored 3 with newState 1 gives 2. A
                // stored state of 0 is returned early and not written.
                newState = oldState & ~newState;
                ContentValues values = new ContentValues();
                values.put("state", newState);
                PushLog.log("PushDBHelper.clearMsgState updating state to " + values.getAsLong("state"));
                db.update("push_msg", values, "msg_id=" + msgid, null);
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.clearMsgState can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes notification-state rows matching both msgid and state. The preceding query only
     * decides whether to run the delete and which log line to write; the delete removes every
     * matching row, not just one. Only SQLiteException is caught.
     */
    public void clearMsgStateInfos(long msgid, long state) {
        PushLog.log(TAG, ".clearMsgStateInfos, msgid : " + msgid);

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                PushLog.log(TAG, ".clearMsgStateInfos, db is null");
                return;
            }

            // strSql first holds just the table name for the query and is then reused to build the
            // full delete statement.
            String strSql = "push_notification_state_statistics";
            cursor = db.query(strSql, null, "msgid = " + msgid + " and state = " + state, null, null, null, null);
            if (cursor.moveToNext()) {
                //del
                strSql = "delete from " + strSql + " where msgid = " + msgid + " and state = " + state;
                db.execSQL(strSql);
                PushLog.log(TAG, ".clearMsgStateInfos, delete msg from db");
            } else {
                PushLog.log(TAG, ".clearMsgStateInfos, db has no msg");
            }
        } catch (SQLiteException e) {
            PushLog.log(TAG, ".clearMsgStateInfos, exception:" + e.getMessage());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same capped pruning as clearAppRunningStatusBeforeStart on the network intervals: starts 10
     * and 40 with svcStart 90 lower it to 40 and delete only the row starting at 10, so the newest
     * interval survives.
     */
    public void clearNetStatusTimeTableBeforeStart(long svcStart) {
        PushLog.log("PushDBHelper.clearNetStatusTimeTableBeforeStart start=" + svcStart);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            cursor = db.rawQuery("SELECT start FROM push_svc_net_time_table order by id desc limit 1", null);
            long lastStart = 0;
            if (cursor != null && cursor.moveToNext()) {
                int idx = cursor.getColumnIndex("start");
                if (idx != -1) {
                    lastStart = cursor.getLong(idx);
                } else {
                    PushLog.log("PushDBHelper.clearNetStatusTimeTableBeforeStart invalid index=" + idx);
                }
            } else {
                PushLog.log("PushDBHelper.clearNetStatusTimeTableBeforeStart failed");
            }

            // The clamp keeps the newest row, whose end updateNetworkStatusToTimeTable may still
            // move.
            if (svcStart >= lastStart) {
                svcStart = lastStart;
            }
            String strSQL = "delete from push_svc_net_time_table where start<" + svcStart;
            db.execSQL(strSQL);
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.clearNetStatusTimeTableBeforeStart can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Capped pruning for service-alive intervals: starts 50 and 60 with svcStart 55 delete the row
     * at 50; svcStart 70 is lowered to 60 and likewise deletes only the row at 50.
     */
    public void clearPushSvcRunningTimeBeforeStart(long svcStart) {
        PushLog.log("PushDBHelper.clearPushSvcRunningTimeBeforeStart start=" + svcStart);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            cursor = db.rawQuery("SELECT start FROM push_svc_alive_time_table order by id desc limit 1", null);
            long lastStart = 0;
            if (cursor != null && cursor.moveToNext()) {
                int idx = cursor.getColumnIndex("start");
                if (idx != -1) {
                    lastStart = cursor.getLong(idx);
                } else {
                    PushLog.log("PushDBHelper.clearPushSvcRunningTimeBeforeStart invalid index=" + idx);
                }
            } else {
                PushLog.log("PushDBHelper.clearPushSvcRunningTimeBeforeStart failed");
            }

            // An svcStart below the newest start is used as given, so older rows that started
            // before it are removed while later ones stay.
            if (svcStart >= lastStart) {
                svcStart = lastStart;
            }
            String strSQL = "delete from push_svc_alive_time_table where start<" + svcStart;
            db.execSQL(strSQL);
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.clearPushSvcRunningTimeBeforeStart can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Empties push_start_info, after which getLastStartTime and getStartTimes both return -1 until
     * setStartTimeInfo writes a row.
     */
    public void clearStartTimeInfo() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            PushLog.log("PushService.clearStartTimeInfo");
            db.delete("push_start_info", null, null);
        } catch (SQLiteException e) {
            PushLog.log("PushDBHelper.setStartTimeInfo can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        }
    }

    /**
     * Capped pruning for TCP intervals, identical in rule to the other interval tables: everything
     * that started before min(svcStart, newest start) is deleted.
     */
    public void clearTcpStatusTimeTableBeforeStart(long svcStart) {
        PushLog.log("PushDBHelper.clearTcpStatusTimeTableBeforeStart start=" + svcStart);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            cursor = db.rawQuery("SELECT start FROM push_svc_tcp_time_table order by id desc limit 1", null);
            long lastStart = 0;
            if (cursor != null && cursor.moveToNext()) {
                int idx = cursor.getColumnIndex("start");
                if (idx != -1) {
                    lastStart = cursor.getLong(idx);
                } else {
                    PushLog.log("PushDBHelper.clearTcpStatusTimeTableBeforeStart invalid index=" + idx);
                }
            } else {
                PushLog.log("PushDBHelper.clearTcpStatusTimeTableBeforeStart failed");
            }

            // With svcStart 0 or an empty table the threshold becomes 0, and since inserts refuse
            // negative starts, nothing is deleted.
            if (svcStart >= lastStart) {
                svcStart = lastStart;
            }
            String strSQL = "delete from push_svc_tcp_time_table where start<" + svcStart;
            db.execSQL(strSQL);
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.clearTcpStatusTimeTableBeforeStart can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Clears the delayed-message table while holding this object's monitor, the same lock
     * getPushDelayMsg and isDuplicateMsg take through synchronized. Returns true once the delete
     * runs, whatever the row count.
     */
    public boolean delPushDelayMsgFromDB() {
        boolean ret = false;
        synchronized (this) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                if (db != null) {
                    db.delete("push_delaymsg_table", null, null);
                    ret = true;
                }
            } catch (SQLiteException e) {
                PushLog.log("PushDBHelper.push_delaymsg_table can not open db for writeable: " + Log.getStackTraceString(e));
                PushInfoCollector.instance().dbErrorHappened();
            }
        }
        return ret;
    }

    /**
     * Builds a JSON array of token/type objects: at most one push-service token, chosen by the
     * first support check that passes in the order below and added only if its stored value is
     * non-empty; then one object for each of three fixed keys present in the key/value store, even
     * if its value is empty. An error returns what was collected so far.
     */
    public JSONArray getAllToken() {
        Context pushSvcContext = mcontext;
        JSONArray tokens = new JSONArray();
        try {
            // Holds the key string used with getStrVal and the numeric type written to the JSON;
            // stays null when no support check passes, and then no vendor entry is added.
            Pair<String, Integer> globalTokenKey = null;
            if (AppPackageUtil.isSupportHms(pushSvcContext)) {
                globalTokenKey = Pair.create("HUAWEI", 2);
            } else if (AppPackageUtil.isSupportHonor(pushSvcContext)) {
                globalTokenKey = Pair.create("HONOR", 89);
            } else if (AppPackageUtil.isSupportMipush(pushSvcContext)) {
                globalTokenKey = Pair.create("Xiaomi", 1);
            } else if (AppPackageUtil.isSupportOpush(pushSvcContext)) {
                globalTokenKey = Pair.create("OPPO", 32);
            } else if (AppPackageUtil.isSupportMeizuPush(pushSvcContext)) {
                globalTokenKey = Pair.create("Meizu", 16);
            } else if (AppPackageUtil.isSupportVivoPush(pushSvcContext)) {
                globalTokenKey = Pair.create("vivo", 64);
            }

            if (globalTokenKey != null) {
                // Reads through getInstance with the same context, so the lookup follows the
                // singleton's sp routing.
                String token = PushDBHelper.getInstance(pushSvcContext).getStrVal(globalTokenKey.first);
                if (!TextUtils.isEmpty(token)) {
                    JSONObject jo = new JSONObject();
                    jo.put("token", token);
                    jo.put("type", globalTokenKey.second);
                    tokens.put(jo);
                }
            }

            // Keys looked up in the key/value store with their JSON type values; presence alone
            // decides inclusion, and iteration order follows HashMap, so the output order of these
            // entries is not fixed.
            Map<String, Integer> tokenKeys = new HashMap<String, Integer>() {
                {
                    put("yypush", 0);
                    put("Umeng", 4);
                    put("FCM", 128);
                }
            };

            for (Map.Entry<String, Integer> tmp : tokenKeys.entrySet()) {
                String key = tmp.getKey();
                Integer type = tmp.getValue();
                boolean hasStrKey = PushDBHelper.getInstance(pushSvcContext).hasStrKey(key);
                if (hasStrKey) {
                    String token = PushDBHelper.getInstance(pushSvcContext).getStrVal(key);
                    JSONObject jo = new JSONObject();
                    jo.put("token", token);
                    jo.put("type", type);
                    tokens.put(jo);
                }
            }
        } catch (Throwable e) {
            PushLog.log(TAG, "- getAllTokenHttp: " + e);
        }

        return tokens;
    }

    /**
     * Returns every sample in table order as PushAppNetAccess. An empty table gives an empty list,
     * while an unopened database or a read error gives null, so callers must handle both.
     */
    public ArrayList<PushAppNetAccess> getAppNetworkAccess() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return null;
            }
            ArrayList<PushAppNetAccess> netToSent = new ArrayList<>();
            cursor = db.rawQuery("select * from app_net_access_table;", null);
            while (cursor.moveToNext()) {
                PushAppNetAccess item = new PushAppNetAccess();
                item.mStatus = cursor.getInt(cursor.getColumnIndex("status"));
                item.mTime = cursor.getLong(cursor.getColumnIndex("time"));
                netToSent.add(item);
            }
            return netToSent;
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.getAppNetworkAccess can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Builds ComponentName objects from all rows. Returns null instead of an empty list when there
     * are none or the database cannot be opened; an error midway returns the receivers read up to
     * that point.
     */
    public ArrayList<ComponentName> getAppReceivers() {
        ArrayList<ComponentName> receivers = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return null;
            }

            cursor = db.query("push_receivers", null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String pkgName = cursor.getString(cursor.getColumnIndex("pkg_name"));
                String className = cursor.getString(cursor.getColumnIndex("class_name"));
                ComponentName receiverName = new ComponentName(pkgName, className);
                PushLog.log("PushDBHelper.getAppReceivers receiver: " + receiverName.toString());
                receivers.add(receiverName);
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.getAppReceivers can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return (receivers.size() > 0) ? receivers : null;
    }

    /**
     * Copies every row into PushAppRunningState with status going into mType; an empty list for an
     * empty table and null on failure.
     */
    public ArrayList<PushAppRunningState> getAppRunningStatusTimeTable() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return null;
            }
            ArrayList<PushAppRunningState> runningTimeToSent = new ArrayList<>();
            cursor = db.rawQuery("select * from app_running_status_table;", null);
            while (cursor.moveToNext()) {
                PushAppRunningState item = new PushAppRunningState();
                item.mType = cursor.getInt(cursor.getColumnIndex("status"));
                item.mStart = cursor.getLong(cursor.getColumnIndex("start"));
                item.mEnd = cursor.getLong(cursor.getColumnIndex("end"));
                runningTimeToSent.add(item);
            }
            return runningTimeToSent;
        } catch (Throwable e) {
            PushLog.inst();
            PushLog.log("PushDBHelper.getAppRunningStatusTimeTable can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Looks up the row for cmd, the table's primary key. Returns null for a null cmd, no row, a
     * missing column or an error; otherwise a PushCmdTime holding cmd_key and time.
     */
    public PushCmdTime getCmdTime(String cmd) {
        if (cmd == null) {
            return null;
        }
        Cursor cursor = null;
        PushCmdTime time = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return null;
            }

            cursor = db.rawQuery("SELECT * FROM push_cmd_time_table where cmd=?", new String[] { cmd });
            if (cursor != null && cursor.moveToNext()) {
                int indexCmdKey = cursor.getColumnIndex("cmd_key");
                int indexTime = cursor.getColumnIndex("time");
                PushLog.log("PushDBHelper.getCmdTime indexCmdKey=" + indexCmdKey + ", indexTime=" + indexTime);
                if (indexCmdKey != -1 && indexTime != -1) {
                    time = new PushCmdTime();
                    time.mCmd = cmd;
                    time.mCmdKey = cursor.getLong(indexCmdKey);
                    time.mTime = cursor.getLong(indexTime);
                    PushLog.inst();
                    PushLog.log("PushDBHelper.getCmdTime got cmd_key=" + time.mCmdKey + ", time=" + time.mTime);
                } else {
                    PushLog.log("PushDBHelper.getCmdTime invalid indexCmdKey=" + indexCmdKey + ", indexTime=" + indexTime);
                }
            } else {
                PushLog.log("PushDBHelper.getCmdTime failed");
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.getCmdTime can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return time;
    }

    /**
     * Status of the row with the highest id. Two sentinels: -1 when the database is null, and -100
     * when the table is empty, a column is missing or the read throws.
     */
    public int getLastAppRunningStatus() {
        Cursor cursor = null;
        int status = -100;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return -1;
            }
            cursor = db.rawQuery("SELECT status FROM app_running_status_table order by id desc limit 1", null);
            if (cursor != null && cursor.moveToNext()) {
                int idx = cursor.getColumnIndex("status");
                if (idx != -1) {
                    status = cursor.getInt(idx);
                    PushLog.log("PushDBHelper.getLastAppRunningStatus got status=" + status);
                } else {
                    PushLog.log("PushDBHelper.getLastAppRunningStatus invalid index=" + idx);
                }
            } else {
                PushLog.log("PushDBHelper.getLastAppRunningStatus failed");
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.getLastAppRunningStatus can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return status;
    }

    /**
     * type of the newest network interval by id, or -1 for an empty table, an unopened database or
     * an error.
     */
    public int getLastNetStatus() {
        Cursor cursor = null;
        int type = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return -1;
            }
            cursor = db.rawQuery("SELECT type FROM push_svc_net_time_table order by id desc limit 1", null);
            if (cursor != null && cursor.moveToNext()) {
                int idx = cursor.getColumnIndex("type");
                if (idx != -1) {
                    type = cursor.getInt(idx);
                    PushLog.log("PushDBHelper.updatePushSvcRunningTime got type=" + type);
                } else {
                    PushLog.log("PushDBHelper.updatePushSvcRunningTime invalid index=" + idx);
                }
            } else {
                PushLog.log("PushDBHelper.getLastNetStatus failed");
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.getLastNetStatus can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return type;
    }

    /**
     * start_time of the first push_start_info row, which setStartTimeInfo keeps to a single row;
     * -1 when the table is empty or unreadable.
     */
    public long getLastStartTime() {
        long startTime = -1;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                return -1;
            }

            cursor = db.query("push_start_info", null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.getStartTimes can not open db for readable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return startTime;
    }

    /**
     * Raw tcp_connected of the newest row, 1 or 0 as written by addTcpStatusToTimetable, or -1
     * when there is no row, the database is null or the read fails.
     */
    public int getLastTcpStatus() {
        Cursor cursor = null;
        int tcpConnected = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return -1;
            }
            cursor = db.rawQuery("SELECT tcp_connected FROM push_svc_tcp_time_table order by id desc limit 1", null);
            if (cursor != null && cursor.moveToNext()) {
                int idx = cursor.getColumnIndex("tcp_connected");
                if (idx != -1) {
                    tcpConnected = cursor.getInt(idx);
                    PushLog.log("PushDBHelper.updatePushSvcRunningTime got tcpConnected=" + tcpConnected);
                } else {
                    PushLog.log("PushDBHelper.updatePushSvcRunningTime invalid index=" + idx);
                }
            } else {
                PushLog.log("PushDBHelper.getLastTcpStatus failed");
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.getLastTcpStatus can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return tcpConnected;
    }

    /**
     * All network intervals as PushNetTime objects in table order; an empty list for an empty
     * table and null on failure.
     */
    public ArrayList<PushNetTime> getNetStatusTimeTable() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return null;
            }
            ArrayList<PushNetTime> netTimeToSent = new ArrayList<>();
            cursor = db.rawQuery("select * from push_svc_net_time_table;", null);
            while (cursor.moveToNext()) {
                PushNetTime item = new PushNetTime();
                item.mType = cursor.getInt(cursor.getColumnIndex("type"));
                item.mStart = cursor.getLong(cursor.getColumnIndex("start"));
                item.mEnd = cursor.getLong(cursor.getColumnIndex("end"));
                netTimeToSent.add(item);
            }
            return netTimeToSent;
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.getNetStatusTimeTable can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Reads the first push_account_info row by column position. The result object is created
     * before the query, so an empty table or a read error after opening yields a PushAccountInfo
     * with default fields rather than null; only a failure to open gives null. Byte columns are
     * read with getBlob, matching the byte arrays savePushAccountInfoToDB writes.
     */
    public PushAccountInfo getPushAccountInfoFromDB() {
        PushAccountInfo accountInfo = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                return null;
            }

            accountInfo = new PushAccountInfo();
            cursor = db.query("push_account_info", null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                accountInfo.mAppID = cursor.getInt(0);
                accountInfo.mAccount = cursor.getString(1);
                accountInfo.mTicket = cursor.getBlob(2);
                // multi is written as 0 by savePushAccountInfoToDB; any positive stored value
                // reads as true.
                accountInfo.mMulti = cursor.getInt(3) > 0;
                accountInfo.mAppver = cursor.getString(4);
                accountInfo.mThirdpartyToken = cursor.getBlob(5);
                accountInfo.mUmengToken = cursor.getBlob(6);
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.getPushAccountInfoFromDB can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return accountInfo;
    }

    @Deprecated
    public PushCtlMsgFromServer getPushCtlInfoFromServer() {
        return null;
    }

    /**
     * Returns the first row of push_delaymsg_table, which savePushDelayMsgToDB keeps to at most
     * one, or null when it is empty, the database is null or the read fails.
     */
    public synchronized PushDelayMsg getPushDelayMsg() {
        PushDelayMsg ret = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                return null;
            }

            cursor = db.query("push_delaymsg_table", null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                // Positions 1 to 6 are pushid, msgid, msg_body, msg_time, msg_channel and
                // trans_type, in the order of both the create statement and the PushDelayMsg
                // constructor.
                ret = new PushDelayMsg(
                        cursor.getLong(1),
                        cursor.getLong(2),
                        cursor.getString(3),
                        cursor.getLong(4),
                        cursor.getInt(5),
                        cursor.getInt(6)
                );
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.getPushDelayMsg can not open db for readable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Passes -1 so getPushSvcRunningTimeBefore skips its start filter and returns every interval.
     */
    public Map<Long, Long> getPushSvcRunningTime() {
        return getPushSvcRunningTimeBefore(-1);
    }

    /**
     * Maps start to end for intervals starting before earlyTime, or for all of them when earlyTime
     * is 0 or less. TreeMap keeps starts ascending, and equal starts keep the last row read.
     * Example: rows (10,20) and (30,45) with earlyTime 25 give {10=20}. Returns null on failure.
     */
    public Map<Long, Long> getPushSvcRunningTimeBefore(long earlyTime) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return null;
            }
            TreeMap<Long, Long> ret = new TreeMap<>();
            // earlyTime is concatenated into the SQL as a number; only positive values add the
            // filter.
            if (earlyTime > 0) {
                cursor = db.rawQuery("select * from push_svc_alive_time_table where start<" + earlyTime + ";", null);
            } else {
                cursor = db.rawQuery("select * from push_svc_alive_time_table;", null);
            }
            while (cursor.moveToNext()) {
                long start = cursor.getLong(cursor.getColumnIndex("start"));
                long end = cursor.getLong(cursor.getColumnIndex("end"));
                ret.put(start, end);
            }
            return ret;
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.getPushSvcRunningTime can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * times from the single push_start_info row, or -1 when absent or unreadable; the value is
     * whatever setStartTimeInfo last wrote, nothing here counts starts.
     */
    public int getStartTimes() {
        int startTimes = -1;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                return -1;
            }

            cursor = db.query("push_start_info", null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                startTimes = cursor.getInt(cursor.getColumnIndex("times"));
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.getLastStartTime can not open db for readable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return startTimes;
    }

    /**
     * Reads from the preference file when sp is set, else from str_2_str_table; a null key returns
     * null on both paths.
     */
    public String getStrVal(String str_key) {
        if (sp != null) {
            return getStrValSp(str_key);
        } else {
            return getStrValDb(str_key);
        }
    }

    /**
     * Converts tcp_connected 1 to true and any other value to false; an empty list for no rows and
     * null on failure.
     */
    public ArrayList<PushTcpTime> getTcpStatusTimeTable() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return null;
            }

            ArrayList<PushTcpTime> tcpTimeToSent = new ArrayList<>();
            cursor = db.rawQuery("select * from push_svc_tcp_time_table;", null);
            while (cursor.moveToNext()) {
                PushTcpTime item = new PushTcpTime();
                int tcp_connected = cursor.getInt(cursor.getColumnIndex("tcp_connected"));
                item.mIsConnected = tcp_connected == 1;
                item.mStart = cursor.getLong(cursor.getColumnIndex("start"));
                item.mEnd = cursor.getLong(cursor.getColumnIndex("end"));
                tcpTimeToSent.add(item);
            }
            return tcpTimeToSent;
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.getTcpStatusTimeTable can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Reads the first bound-account row by position into TicketInfo; note the constructor takes
     * the type before the ticket string. Returns null when the table is empty, the database cannot
     * be opened or the read fails.
     */
    public TicketInfo getTicket() {
        PushLog.log("PushDBHelper.getTicket, get the account from db");
        Cursor cursor = null;
        TicketInfo ticket = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                PushLog.log("PushDBHelper.getTicket, db is null.");
                return null;
            }
            cursor = db.query("push_account_bind_token", null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                String account = cursor.getString(0);
                String appTicket = cursor.getString(1);
                int tickType = cursor.getInt(2);
                ticket = new TicketInfo(account, tickType, appTicket);
                PushLog.log("PushDBHelper.getTicket, ticketInfo = " + ticket);
            } else {
                PushLog.log("PushDBHelper.getTicket, db has no account.");
            }

            return ticket;
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.can not open db for readable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Collects msg_id to state for messages whose state is non-zero and whose msgflag is not 1,
     * excluding messages recordMsg stored with the third-party flag. An error or no matching rows
     * give an empty map; null comes only from an unopened database.
     */
    public Map<Long, Long> getUnreportedMsgs() {
        Map<Long, Long> msgIDs = new HashMap<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return null;
            }
            cursor = db.query("push_msg", null, "state<>0", null, null, null, null);
            while (cursor.moveToNext()) {
                // if this is msg from third-party, donot report the info to server
                long msgFlag = cursor.getLong(cursor.getColumnIndex("msgflag"));
                if (msgFlag == 1) {
                    continue;
                }

                long msgID = cursor.getLong(cursor.getColumnIndex("msg_id"));
                long state = cursor.getLong(cursor.getColumnIndex("state"));
                msgIDs.put(msgID, state);
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.getUnreportedMsgs can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return msgIDs;
    }

    /**
     * Presence test routed like getStrVal; addOrUpdateStrKey2StrVal uses it to choose update or
     * insert, and getAllToken to decide which fixed keys to include.
     */
    public boolean hasStrKey(String str_key) {
        PushLog.log(TAG, "- hasStrKey: sp=" + sp);

        if (sp != null) {
            return hasStrKeySp(str_key);
        } else {
            return hasStrKeyDb(str_key);
        }
    }

    /**
     * Passes through isTableEmpty's result: 1 empty, 0 non-empty, -1 unknown.
     */
    public int isAppRunningStatusTableEmpty() {
        return isTableEmpty("app_running_status_table");
    }

    /**
     * True when push_notification_state_statistics holds any row for msgid, meaning
     * recordNotification stored a state for it. Read errors give false and, unlike most methods,
     * are not reported to PushInfoCollector.
     */
    public synchronized boolean isDuplicateMsg(long msgid) {
        StringBuilder strSQL = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                return false;
            }
            strSQL = new StringBuilder();
            strSQL.append("msgid");
            strSQL.append("=");
            strSQL.append(msgid);
            cursor = db.query("push_notification_state_statistics", null, strSQL.toString(), null, null, null, null);
            return cursor.moveToFirst();
        } catch (SQLiteException e) {
            PushLog.log("PushDBHelper.isDuplicateMsg " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Only a definite 1 counts as empty, so an error result of -1 reads as not empty.
     */
    public boolean isEmptyDelayTable() {
        return isTableEmpty("push_delaymsg_table") == 1;
    }

    /**
     * Passes through isTableEmpty's 1, 0 or -1 for the network interval table.
     */
    public int isNetworkStatusTableEmpty() {
        return isTableEmpty("push_svc_net_time_table");
    }

    /**
     * Passes through isTableEmpty's 1, 0 or -1 for the service-alive interval table.
     */
    public int isPushSvcRunningTimeTableEmpty() {
        return isTableEmpty("push_svc_alive_time_table");
    }

    /**
     * True when push_msg already holds msgid, judged by getCount. Because recordMsg trims push_msg
     * to its newest 500 rows, an id older than that window no longer counts as seen.
     */
    public boolean isReduplicateMsg(long msgid) {
        boolean ret = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                PushLog.log("PushDBHelper.isReduplicateMsg db is null");
                return false;
            }
            cursor = db.query("push_msg", new String[] { "msg_id" }, "msg_id = " + msgid, null, null, null, null);
            int count = cursor.getCount();
            if (count > 0) {
                ret = true;
            }
        } catch (SQLiteException e) {
            PushLog.log("PushDBHelper.isReduplicateMsg " + e.getMessage());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Counts sqlite_master entries of type table with the trimmed name. The caller supplies db so
     * it can run inside onUpgrade on the database being upgraded. A null name or any error gives
     * false.
     */
    public boolean isTableExist(SQLiteDatabase db, String tableName) {
        if (tableName == null) {
            return false;
        }

        boolean result = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =?", new String[] { tableName.trim() });
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            PushLog.log("PushDBHelper.isTableExist... error" + e.getMessage());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Passes through isTableEmpty's 1, 0 or -1 for the TCP interval table.
     */
    public int isTcpStatusTableEmpty() {
        return isTableEmpty("push_svc_tcp_time_table");
    }

    /**
     * Runs every create statement on a new database. The anonymous Runnable is invoked directly
     * with run, so the work is synchronous on the calling thread inside SQLiteOpenHelper's
     * transaction. An error stops the loop and is only logged, so tables after the failing one are
     * not created.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        PushLog.log("PushDBHelper.onCreate ver=" + mDBVer);
        new Runnable() {
            public void run() {
                try {
                    for (Map.Entry<String, String> tmp : CREATE_SQL.entrySet()) {
                        String tableName = tmp.getKey();
                        String createSql = tmp.getValue();
                        db.execSQL(createSql);
                    }
                } catch (Throwable e) {
                    PushLog.log("PushDBHelper.onCreate can not create db error: " + e.toString());
                    PushInfoCollector.instance().dbErrorHappened();
                }
            }
        }.run();
    }

    /**
     * Overrides the default, which throws, so opening a file whose stored version is higher
     * succeeds; it only logs, and the existing tables are used as they stand.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            PushLog.log("PushDBHelper.onDowngrade oldVer=" + oldVersion + ", newVer=" + newVersion);
        } catch (Throwable e) {
            PushLog.log("can not drop db, error=" + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        }
    }

    /**
     * Walks one version at a time, invoking onUpgrade<v>to<v+1> by name: 11 to 14 runs
     * onUpgrade11to12, 12to13 and 13to14. A step that returns false or throws, including
     * NoSuchMethodException for a version with no step such as 0, triggers rebuildDB and stops,
     * leaving the current schema but no data.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        PushLog.log("PushDBHelper.onUpgrade oldVer=" + oldVersion + ", newVer=" + newVersion);
        new Runnable() {
            public void run() {
                int version = oldVersion;
                final String prefix = "onUpgrade";
                // each step calls the matching public onUpgradeXtoY method by reflection
                while (version < newVersion) {
                    int nversion = version + 1;
                    String mname = prefix + version + "to" + nversion;
                    try {
                        // getMethod finds only public methods, so each step must stay public and
                        // take exactly one SQLiteDatabase parameter.
                        Method m = PushDBHelper.this.getClass().getMethod(mname, SQLiteDatabase.class);
                        // The boxed result is unboxed by the test below, so a step must return
                        // boolean; a null result would throw into the catch and rebuild the
                        // database.
                        Boolean ret = (Boolean) m.invoke(PushDBHelper.this, db);
                        if (!ret) {
                            rebuildDB(db);
                            break;
                        }
                    } catch (Exception e) {
                        PushLog.log("PushDBHelper.onUpgrade oldVer=" + oldVersion + ", newVer=" + newVersion + "err=" + e.toString());
                        rebuildDB(db);
                        break;
                    }

                    version = nversion;
                }
            }
        }.run();
    }

    /**
     * Adds the four push_account_info columns of the version-11 schema in create-statement order,
     * so positional reads in getPushAccountInfoFromDB line up. There is no existence check, so a
     * table already having one of them fails the step and onUpgrade rebuilds.
     */
    public boolean onUpgrade10to11(SQLiteDatabase db) {
        PushLog.log("PushDBHelper.onUpgrade10to11");
        try {
            // add colomns for db ver 11
            db.execSQL("alter table push_account_info add multi bit;");
            db.execSQL("alter table push_account_info add appver varchar(64);");
            db.execSQL("alter table push_account_info add thirdpartytoken varchar(256);");
            db.execSQL("alter table push_account_info add umengtoken varchar(256);");
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.onUpgrade10to11 can not alert db " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
        return true;
    }

    /**
     * Creates push_notification_state_statistics from the current definition; being plain create
     * table, an existing table of that name fails the step.
     */
    public boolean onUpgrade11to12(SQLiteDatabase db) {
        PushLog.log("PushDBHelper.onUpgrade11to12");
        try {
            db.execSQL(CREATE_SQL.get("push_notification_state_statistics"));
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.onUpgrade11to12 can not create table " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
        return true;
    }

    /**
     * Creates push_delaymsg_table and push_repetitive_msg, and adds the two
     * push_account_bind_token columns only when checkColumnExist reports them missing. The delay
     * table comes from the current statement, which already has time_stamp, so onUpgrade13to14's
     * column check skips that alter on databases upgraded through this step.
     */
    public boolean onUpgrade12to13(SQLiteDatabase db) {
        PushLog.log("PushDBHelper.onUpgrade12to13");
        try {
            db.execSQL(CREATE_SQL.get("push_delaymsg_table"));
            if (!checkColumnExist(db, "push_account_bind_token", "app_ticket")) {
                db.execSQL("alter table push_account_bind_token  add app_ticket varchar(256);");
            }
            if (!checkColumnExist(db, "push_account_bind_token", "app_ticke_type")) {
                db.execSQL("alter table push_account_bind_token  add app_ticke_type integer;");
            }
            db.execSQL(CREATE_SQL.get("push_repetitive_msg"));
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.onUpgrade12to13 can not create table " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
        return true;
    }

    /**
     * Creates the local-push and receive-history tables and adds time_stamp to push_msg without
     * checking; time_stamp on push_delaymsg_table is added only when missing, since a table
     * created by onUpgrade12to13 already has it.
     */
    public boolean onUpgrade13to14(SQLiteDatabase db) {
        PushLog.log("PushDBHelper.onUpgrade13to14");
        try {
            db.execSQL(CREATE_SQL.get("push_localpush_table"));
            db.execSQL(CREATE_SQL.get("push_recv_history"));
            db.execSQL("alter table push_msg add time_stamp long;");
            if (!checkColumnExist(db, "push_delaymsg_table", "time_stamp")) {
                db.execSQL("alter table push_delaymsg_table add time_stamp long;");
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.onUpgrade13to14 can not create table " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
        return true;
    }

    /**
     * Adds msg_body and state to push_msg; the remaining push_msg columns arrive in onUpgrade8to9
     * (msgflag) and onUpgrade13to14 (time_stamp).
     */
    public boolean onUpgrade1to2(SQLiteDatabase db) {
        PushLog.log(TAG, ".onUpgrade1to2");
        try {
            db.execSQL("alter table push_msg add msg_body varchar(4096);");
            db.execSQL("alter table push_msg add state long;");
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.onUpgrade1to2 can not alert db " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
        return true;
    }

    /**
     * Tolerates databases that already have some version-3 pieces: each push_info column is added
     * only when missing, and every table is created with if not exists.
     */
    public boolean onUpgrade2to3(SQLiteDatabase db) {
        PushLog.log("PushDBHelper.onUpgrade2to3");
        try {
            // for db ver 3, db have colomn "token varchar(256), deviceid varchar(64), mac varchar(64)"
            // some db has not deviceid, we check it first
            if (isTableExist(db, "push_info")) {
                if (!checkColumnExist(db, "push_info", "deviceid")) {
                    db.execSQL("alter table push_info add deviceid varchar(64);");
                } else {
                    PushLog.log("PushDBHelper.onUpgrade2to3 deviceid has deviceid");
                }

                if (!checkColumnExist(db, "push_info", "mac")) {
                    db.execSQL("alter table push_info add mac varchar(64);");
                } else {
                    PushLog.log("PushDBHelper.onUpgrade2to3 deviceid has mac");
                }
            } else {
                db.execSQL("create table if not exists push_info(token varchar(256), deviceid varchar(64), mac varchar(64));");
            }

            db.execSQL("create table if not exists push_ctl_info(test integer);");
            db.execSQL("create table if not exists push_jni_watcher(pid integer);");

        } catch (Throwable e) {
            PushLog.log("PushDBHelper.onUpgrade2to3 can not alert db " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
        return true;
    }

    /**
     * if not exists lets this step succeed when push_start_info is already present.
     */
    public boolean onUpgrade3to4(SQLiteDatabase db) {
        PushLog.log(TAG, ".onUpgrade3to4");
        try {
            db.execSQL("create table if not exists push_start_info(start_time long, times integer);");
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.onUpgrade3to4 can not alert db " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
        return true;
    }

    /**
     * Creates push_receivers with the same definition as CREATE_SQL; if not exists keeps an
     * existing table and its rows.
     */
    public boolean onUpgrade4to5(SQLiteDatabase db) {
        PushLog.log("PushDBHelper.onUpgrade4to5");
        try {
            db.execSQL("create table if not exists push_receivers(id integer primary key autoincrement, pkg_name varchar(128), class_name varchar(128));");
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.onUpgrade4to5 can not alert db " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
        return true;
    }

    /**
     * Creates the server control table with if not exists, so a table already present does not
     * fail the step.
     */
    public boolean onUpgrade5to6(SQLiteDatabase db) {
        PushLog.log("PushDBHelper.onUpgrade5to6");
        try {
            db.execSQL("create table if not exists push_ctl_info_from_server(version integer, stop integer, not_restart integer, no_crash_report integer);");
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.onUpgrade5to6 can not alert db " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
        return true;
    }

    /**
     * Creates four interval tables from CREATE_SQL texts, which lack if not exists, so an existing
     * table of the same name makes the step fail and onUpgrade rebuild.
     */
    public boolean onUpgrade6to7(SQLiteDatabase db) {
        PushLog.log("PushDBHelper.onUpgrade6to7");
        try {
            String createSql = CREATE_SQL.get("push_svc_alive_time_table");
            db.execSQL(createSql);
            createSql = CREATE_SQL.get("push_svc_net_time_table");
            db.execSQL(createSql);
            createSql = CREATE_SQL.get("push_svc_tcp_time_table");
            db.execSQL(createSql);
            createSql = CREATE_SQL.get("app_running_status_table");
            db.execSQL(createSql);
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.onUpgrade6to7 can not alert db " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
        return true;
    }

    /**
     * Creates str_2_str_table, which backs the key/value methods whenever sp is null.
     */
    public boolean onUpgrade7to8(SQLiteDatabase db) {
        PushLog.log("PushDBHelper.onUpgrade7to8");
        try {
            String createSql = CREATE_SQL.get("str_2_str_table");
            db.execSQL(createSql);
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.onUpgrade7to8 can not alert db " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
        return true;
    }

    /**
     * Adds msgflag to push_msg; recordMsg fills it and getUnreportedMsgs filters on it.
     */
    public boolean onUpgrade8to9(SQLiteDatabase db) {
        PushLog.log("PushDBHelper.onUpgrade8to9");
        try {
            db.execSQL("alter table push_msg add msgflag bit;");
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.onUpgrade8to9 can not alert db " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
        return true;
    }

    /**
     * Creates push_account_bind_token from the current statement, which already has app_ticket and
     * app_ticke_type, so onUpgrade12to13's column checks find them and skip the alters.
     */
    public boolean onUpgrade9to10(SQLiteDatabase db) {
        PushLog.log("PushDBHelper.onUpgrade9to10");
        try {
            String createSql = CREATE_SQL.get("push_account_bind_token");
            db.execSQL(createSql);
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.onUpgrade9to10 can not alert db " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
        return true;
    }

    /**
     * Stores a received message with state 1 and its third-party flag, then trims push_msg to the
     * newest 500 rows by id. For other messages it first compares msg.appKey with the app key from
     * AppPackageUtil and rejects a mismatch only when both are non-zero, so appKey 0 on either
     * side passes. Returns false on rejection, insert failure or error.
     */
    public boolean recordMsg(PushMessage msg, boolean isMsgFromThirdParty) {

        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return false;
            }

            if (!isMsgFromThirdParty) {
                int appKey = AppPackageUtil.getAppKey(mcontext);
                if (appKey != 0) {
                    try {
                        if (msg.appKey != appKey && msg.appKey != 0) {
                            PushLog.log("PushDBhelper.recordMsg, msg.appkey is not same with the appkey from androidmanifest.xml");
                            return false;
                        }
                    } catch (NumberFormatException e) {
                        PushLog.log("PushDBhelper.recordMsg" + e.toString());
                    }
                }
            }

            // insert new msg info to database
            ContentValues values = new ContentValues();
            values.put("msg_id", msg.msgID);
            values.put("msg_body", msg.msgBody);
            values.put("state", 1L);
            // The Boolean is bound as 1 or 0, matching the msgflag == 1 test in getUnreportedMsgs.
            values.put("msgflag", isMsgFromThirdParty);
            values.put("time_stamp", System.currentTimeMillis());
            long retID = db.insert("push_msg", null, values);
            if (retID < 0) {
                PushLog.log("PushDBHelper.recordMsg failed on saving msgid to db");

                return false;
            }

            PushLog.log("PushDBHelper.recordMsg successfully save msgid to db, msg from thirdparty = " + isMsgFromThirdParty);
            // now we check the table size and delete the oldest content if the table is larger than 500
            String strSql = "delete from push_msg where " +
                    "(select count(id) from push_msg) > 500 and " +
                    "id in " +
                    "(select id from push_msg order by id desc limit (select count(id) from push_msg) offset 500)";
            // With 503 rows the inner select orders ids newest first and skips 500, leaving the 3
            // oldest ids, which are deleted; at 500 rows or fewer the count test makes the
            // statement a no-op.
            db.execSQL(strSql);
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.recordMsg can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
        return true;
    }

    /**
     * Logs a notification state for msgId, turning the channel name into a mask with
     * ThirdPartyPushType.channelToMask; an unknown channel (-1) returns false before any write.
     * The pushTime argument fills the pushid column. After inserting it trims the table to 500
     * rows and records msgId in push_recv_history.
     */
    public boolean recordNotification(String pushId, long state, long pushTime, long msgId) {
        PushLog.log("PushDBHelper.recordNotification, pushchannel " + pushId + ", state:" + state);
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                PushLog.log("PushDBHelper.recordNotification, db is null");
            }
            int pushid = ThirdPartyPushType.channelToMask(pushId);
            if (pushid == -1) {
                return false;
            }
            // insert new msg info to database
            ContentValues values = new ContentValues();
            values.put("pushchannel", pushid);               // push service channel
            values.put("state", state);                      // notification state
            values.put("pushid", pushTime);
            values.put("msgid", msgId);                      // msg id
            long retID = db.insert("push_notification_state_statistics", null, values);
            if (retID < 0) {
                PushLog.log("PushDBHelper.recordNotification, failed insert notification to db");
                return false;
            }
            PushLog.log("PushDBHelper.recordNotification, succeed insert notification to db");

            // now we check the table size and delete the oldest content if the table is larger than 500
            String strSql = "delete from push_notification_state_statistics where " +
                    "(select count(id) from push_notification_state_statistics) > 500 and " +
                    "id in (select id from push_notification_state_statistics order by id desc " +
                    "limit(select count(id) from push_notification_state_statistics) offset 500)";
            // Same newest-500 retention as recordMsg: with 501 rows only the single oldest id is
            // deleted.
            db.execSQL(strSql);
            // save recv history
            savePushMsgToHistory(msgId);
        } catch (SQLiteException e) {
            PushLog.log("PushDBHelper.recordNotification, exception:" + e.getMessage());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }

        return true;
    }

    /**
     * Deletes bound-account rows whose account equals accountId; returns true even when none
     * matched, and false only when the database cannot be opened or throws.
     */
    public boolean removeAccountFromDB(String accountId) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                PushLog.log("PushDBHelper.removeAccountFromDB, db is null.");
                return false;
            }
            db.delete("push_account_bind_token", "account = ?", new String[] { accountId });
            PushLog.log("PushDBHelper.removeAccountFromDB, remove the account, account = " + accountId);
            return true;
        } catch (SQLiteException e) {
            PushLog.log("PushDBHelper.removeAccountFromDB can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
    }

    /**
     * Empties push_account_info; getPushAccountInfoFromDB then returns an object with default
     * fields rather than null.
     */
    public boolean removePushAccountInfoFromDB() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                PushLog.log("PushDBHelper.removePushAccountInfoFromDB can not get db");
                return false;
            }
            db.delete("push_account_info", null, null);
            PushLog.log("PushDBHelper.removePushAccountInfoFromDB delete finished");
        } catch (SQLiteException e) {
            PushLog.inst();
            PushLog.log("PushDBHelper.removePushAccountInfoFromDB can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }

        return true;
    }

    @Deprecated
    public void removePushCtlInfoFromServer() {
    }

    /**
     * Shifts recorded times by delta starting from a sample whose time equals svcStart. Among
     * matching ids it walks down from the highest while ids stay consecutive and takes the lowest
     * of that final run; every row with that id or greater gets delta added. Example: ids 3, 7, 8,
     * 9 pick 7. Does nothing for svcStart 0 or less, delta 0, or no match.
     */
    public void reviseAppNetAccess(long svcStart, long delta) {
        PushLog.log("PushDBHelper.reviseAppNetAccess svcStart=" + svcStart + ", timeDifference=" + delta);
        if (svcStart <= 0 || delta == 0) {
            return;
        }

        Cursor cursorIds = null;
        Cursor cursorNew = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            cursorIds = db.rawQuery("select * from app_net_access_table where time=?", new String[] { Long.toString(svcStart) });
            int count = cursorIds.getCount();
            ArrayList<Integer> ids = new ArrayList<>();
            PushLog.log("PushDBHelper.reviseAppNetAccess rowCount=" + count);
            while (cursorIds.moveToNext()) {
                ids.add(cursorIds.getInt(cursorIds.getColumnIndex("id")));
            }

            if (ids.size() <= 0) {
                PushLog.log("PushDBHelper.reviseAppNetAccess no ids");
                return;
            }

            // Sorting makes the backward walk see ascending ids; ids 4, 5, 9 pick 9 because 5 is
            // not 8, so only rows from 9 onward shift.
            Collections.sort(ids);
            int idx = ids.size() - 1;
            int lastId = ids.get(idx);
            while (idx > 0) {
                int preId = ids.get(idx - 1);
                if (preId == lastId - 1) {
                    lastId = preId;
                    idx--;
                } else {
                    break;
                }
            }
            PushLog.log("PushDBHelper.reviseAppNetAccess has " + ids.size() + " ids: " + ids.toString());
            PushLog.log("PushDBHelper.reviseAppNetAccess use id=" + lastId);

            if (lastId == -1) {
                return;
            }

            cursorNew = db.rawQuery("select * from app_net_access_table where id>=?", new String[] { Integer.toString(lastId) });
            while (cursorNew.moveToNext()) {
                long oldTime = cursorNew.getLong(cursorIds.getColumnIndex("time"));
                long newTime = oldTime + delta;
                int id = cursorNew.getInt(cursorIds.getColumnIndex("id"));
                PushLog.log("PushDBHelper.reviseAppRunningStatus id=" + id + ""
                                + ", time from (" + PushTimeCalculator.secondToDate(oldTime) + ") to (" + PushTimeCalculator.secondToDate(newTime) + ")"
                );
                String strSQL = "update app_net_access_table set time=" + newTime + " where id=" + id + ";";
                db.execSQL(strSQL);
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.reviseAppNetAccess can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursorIds) {
                cursorIds.close();
            }
            if (null != cursorNew) {
                cursorNew.close();
            }
        }
    }

    /**
     * Same id selection as reviseAppNetAccess over rows whose start equals svcStart, then adds
     * delta to both start and end of every row from that id on: start 100, end 160 with delta -20
     * become 80 and 140.
     */
    public void reviseAppRunningStatus(long svcStart, long delta) {
        PushLog.log(TAG, " reviseAppRunningStatus svcStart=" + svcStart + ", timeDifference=" + delta);
        if (svcStart <= 0 || delta == 0) {
            return;
        }

        Cursor cursorIds = null;
        Cursor cursorNew = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            cursorIds = db.rawQuery("select * from app_running_status_table where start=?", new String[] { Long.toString(svcStart) });
            int count = cursorIds.getCount();
            ArrayList<Integer> ids = new ArrayList<>();
            PushLog.log("PushDBHelper.reviseAppRunningStatus rowCount=" + count);
            while (cursorIds.moveToNext()) {
                ids.add(cursorIds.getInt(cursorIds.getColumnIndex("id")));
            }

            if (ids.size() <= 0) {
                PushLog.log("PushDBHelper.reviseAppRunningStatus no ids");
                return;
            }

            // With a single matching id the loop does not run and that id is used directly.
            Collections.sort(ids);
            int idx = ids.size() - 1;
            int lastId = ids.get(idx);
            while (idx > 0) {
                int preId = ids.get(idx - 1);
                if (preId == lastId - 1) {
                    lastId = preId;
                    idx--;
                } else {
                    break;
                }
            }
            PushLog.log("PushDBHelper.reviseAppRunningStatus has " + ids.size() + " ids: " + ids.toString());
            PushLog.log("PushDBHelper.reviseAppRunningStatus use id=" + lastId);

            if (lastId == -1) {
                return;
            }

            cursorNew = db.rawQuery("select * from app_running_status_table where id>=?", new String[] { Integer.toString(lastId) });
            while (cursorNew.moveToNext()) {
                long oldStart = cursorNew.getLong(cursorIds.getColumnIndex("start"));
                long oldEnd = cursorNew.getLong(cursorIds.getColumnIndex("end"));
                long newStart = oldStart + delta;
                long newEnd = oldEnd + delta;
                int id = cursorNew.getInt(cursorIds.getColumnIndex("id"));
                PushLog.log("PushDBHelper.reviseAppRunningStatus id=" + id + ""
                                + ", start from (" + PushTimeCalculator.secondToDate(oldStart) + ") to (" + PushTimeCalculator.secondToDate(newStart) + ")"
                                + ", end from (" + PushTimeCalculator.secondToDate(oldEnd) + ") to (" + PushTimeCalculator.secondToDate(newEnd) + ")"
                );
                String strSQL = "update app_running_status_table set start=" + newStart + ",end=" + newEnd + " where id=" + id + ";";
                db.execSQL(strSQL);
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.reviseAppRunningStatus can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursorIds) {
                cursorIds.close();
            }
            if (null != cursorNew) {
                cursorNew.close();
            }
        }
    }

    /**
     * Refuses svcStart or delta above Integer.MAX_VALUE before logging, then applies the
     * consecutive-id selection and shifts start and end of network rows from the chosen id onward.
     */
    public void reviseNetStatusTimeTable(long svcStart, long delta) {
        if (svcStart > Integer.MAX_VALUE || delta > Integer.MAX_VALUE) {
            return;
        }

        PushLog.log("PushDBHelper.reviseNetStatusTimeTable svcStart=" + svcStart + ", timeDifference=" + delta);
        if (svcStart <= 0 || delta == 0) {
            return;
        }

        Cursor cursorIds = null;
        Cursor cursorNew = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            cursorIds = db.rawQuery("select * from push_svc_net_time_table where start=?", new String[] { Long.toString(svcStart) });
            int count = cursorIds.getCount();
            ArrayList<Integer> ids = new ArrayList<>();
            PushLog.log("PushDBHelper.reviseNetStatusTimeTable rowCount=" + count);
            while (cursorIds.moveToNext()) {
                ids.add(cursorIds.getInt(cursorIds.getColumnIndex("id")));
            }

            if (ids.size() <= 0) {
                PushLog.log("PushDBHelper.reviseNetStatusTimeTable no ids");
                return;
            }

            // Ids 12, 13, 14 form one run, so 12 is chosen and rows 12 onward shift, including any
            // later rows whose start differs.
            Collections.sort(ids);
            int idx = ids.size() - 1;
            int lastId = ids.get(idx);
            while (idx > 0) {
                int preId = ids.get(idx - 1);
                if (preId == lastId - 1) {
                    lastId = preId;
                    idx--;
                } else {
                    break;
                }
            }
            PushLog.log("PushDBHelper.reviseNetStatusTimeTable has " + ids.size() + " ids: " + ids.toString());
            PushLog.log("PushDBHelper.reviseNetStatusTimeTable use id=" + lastId);

            if (lastId == -1) {
                return;
            }

            cursorNew = db.rawQuery("select * from push_svc_net_time_table where id>=?", new String[] { Integer.toString(lastId) });
            while (cursorNew.moveToNext()) {
                long oldStart = cursorNew.getLong(cursorIds.getColumnIndex("start"));
                long oldEnd = cursorNew.getLong(cursorIds.getColumnIndex("end"));
                long newStart = oldStart + delta;
                long newEnd = oldEnd + delta;
                int id = cursorNew.getInt(cursorIds.getColumnIndex("id"));
                PushLog.log("PushDBHelper.reviseNetStatusTimeTable id=" + id + ""
                                + ", start from (" + PushTimeCalculator.secondToDate(oldStart) + ") to (" + PushTimeCalculator.secondToDate(newStart) + ")"
                                + ", end from (" + PushTimeCalculator.secondToDate(oldEnd) + ") to (" + PushTimeCalculator.secondToDate(newEnd) + ")"
                );
                String strSQL = "update push_svc_net_time_table set start=" + newStart + ",end=" + newEnd + " where id=" + id + ";";
                db.execSQL(strSQL);
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.reviseNetStatusTimeTable can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursorIds) {
                cursorIds.close();
            }
            if (null != cursorNew) {
                cursorNew.close();
            }
        }
    }

    /**
     * Also refuses a negative svcStart up front; otherwise the same selection and shifting as
     * reviseNetStatusTimeTable on the service-alive table. Shifting can move start or end outside
     * 0..Integer.MAX_VALUE, which clearDirtyData would then treat as dirty.
     */
    public void revisePushSvcRunningTime(long svcStart, long delta) {
        if (svcStart > Integer.MAX_VALUE || delta > Integer.MAX_VALUE || svcStart < 0) {
            return;
        }

        PushLog.log("PushDBHelper.revisePushSvcRunningTime svcStart=" + svcStart + ", timeDifference=" + delta);
        if (svcStart <= 0 || delta == 0) {
            return;
        }

        Cursor cursorIds = null;
        Cursor cursorNew = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            cursorIds = db.rawQuery("select * from push_svc_alive_time_table where start=?", new String[] { Long.toString(svcStart) });
            int count = cursorIds.getCount();
            ArrayList<Integer> ids = new ArrayList<>();
            PushLog.log("PushDBHelper.revisePushSvcRunningTime rowCount=" + count);
            while (cursorIds.moveToNext()) {
                ids.add(cursorIds.getInt(cursorIds.getColumnIndex("id")));
            }

            if (ids.size() <= 0) {
                PushLog.log("PushDBHelper.revisePushSvcRunningTime no ids");
                return;
            }

            // Rows inserted after the chosen run are shifted too, because the update query selects
            // by id from that point on, not by start.
            Collections.sort(ids);
            int idx = ids.size() - 1;
            int lastId = ids.get(idx);
            while (idx > 0) {
                int preId = ids.get(idx - 1);
                if (preId == lastId - 1) {
                    lastId = preId;
                    idx--;
                } else {
                    break;
                }
            }
            PushLog.log("PushDBHelper.revisePushSvcRunningTime has " + ids.size() + " ids: " + ids.toString());
            PushLog.log("PushDBHelper.revisePushSvcRunningTime use id=" + lastId);

            if (lastId == -1) {
                return;
            }

            cursorNew = db.rawQuery("select * from push_svc_alive_time_table where id>=?", new String[] { Integer.toString(lastId) });
            while (cursorNew.moveToNext()) {
                long oldStart = cursorNew.getLong(cursorIds.getColumnIndex("start"));
                long oldEnd = cursorNew.getLong(cursorIds.getColumnIndex("end"));
                long newStart = oldStart + delta;
                long newEnd = oldEnd + delta;
                int id = cursorNew.getInt(cursorIds.getColumnIndex("id"));
                PushLog.log("PushDBHelper.revisePushSvcRunningTime id=" + id + ""
                                + ", start from (" + PushTimeCalculator.secondToDate(oldStart) + ") to (" + PushTimeCalculator.secondToDate(newStart) + ")"
                                + ", end from (" + PushTimeCalculator.secondToDate(oldEnd) + ") to (" + PushTimeCalculator.secondToDate(newEnd) + ")"
                );
                String strSQL = "update push_svc_alive_time_table set start=" + newStart + ",end=" + newEnd + " where id=" + id + ";";
                db.execSQL(strSQL);
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.revisePushSvcRunningTime can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursorIds) {
                cursorIds.close();
            }
            if (null != cursorNew) {
                cursorNew.close();
            }
        }
    }

    /**
     * Same guards as revisePushSvcRunningTime and the same id choice; tcp_connected is left as
     * stored, only start and end move by delta.
     */
    public void reviseTcpStatusTimeTable(long svcStart, long delta) {
        if (svcStart > Integer.MAX_VALUE || delta > Integer.MAX_VALUE || svcStart < 0) {
            return;
        }

        PushLog.log("PushDBHelper.reviseTcpStatusTimeTable svcStart=" + svcStart + ", timeDifference=" + delta);
        if (svcStart <= 0 || delta == 0) {
            return;
        }

        Cursor cursorIds = null;
        Cursor cursorNew = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            cursorIds = db.rawQuery("select * from push_svc_tcp_time_table where start=?", new String[] { Long.toString(svcStart) });
            int count = cursorIds.getCount();
            ArrayList<Integer> ids = new ArrayList<>();
            PushLog.log("PushDBHelper.reviseTcpStatusTimeTable rowCount=" + count);
            while (cursorIds.moveToNext()) {
                ids.add(cursorIds.getInt(cursorIds.getColumnIndex("id")));
            }

            if (ids.size() <= 0) {
                PushLog.log("PushDBHelper.reviseTcpStatusTimeTable no ids");
                return;
            }

            // The backward walk ends at the first gap, so only the most recent consecutive run of
            // matching rows decides the starting id.
            Collections.sort(ids);
            int idx = ids.size() - 1;
            int lastId = ids.get(idx);
            while (idx > 0) {
                int preId = ids.get(idx - 1);
                if (preId == lastId - 1) {
                    lastId = preId;
                    idx--;
                } else {
                    break;
                }
            }
            PushLog.log("PushDBHelper.reviseTcpStatusTimeTable has " + ids.size() + " ids: " + ids.toString());
            PushLog.log("PushDBHelper.reviseTcpStatusTimeTable use id=" + lastId);

            if (lastId == -1) {
                return;
            }

            cursorNew = db.rawQuery("select * from push_svc_tcp_time_table where id>=?", new String[] { Integer.toString(lastId) });
            while (cursorNew.moveToNext()) {
                long oldStart = cursorNew.getLong(cursorIds.getColumnIndex("start"));
                long oldEnd = cursorNew.getLong(cursorIds.getColumnIndex("end"));
                long newStart = oldStart + delta;
                long newEnd = oldEnd + delta;
                int id = cursorNew.getInt(cursorIds.getColumnIndex("id"));
                PushLog.log("PushDBHelper.reviseTcpStatusTimeTable id=" + id + ""
                                + ", start from (" + PushTimeCalculator.secondToDate(oldStart) + ") to (" + PushTimeCalculator.secondToDate(newStart) + ")"
                                + ", end from (" + PushTimeCalculator.secondToDate(oldEnd) + ") to (" + PushTimeCalculator.secondToDate(newEnd) + ")"
                );
                String strSQL = "update push_svc_tcp_time_table set start=" + newStart + ",end=" + newEnd + " where id=" + id + ";";
                db.execSQL(strSQL);
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.reviseTcpStatusTimeTable can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursorIds) {
                cursorIds.close();
            }
            if (null != cursorNew) {
                cursorNew.close();
            }
        }
    }

    /**
     * Replaces the single push_account_info row: the delete always runs, and a null mAccount stops
     * there with true, leaving the table empty. Only appid, account and appver come from info;
     * multi is written as 0 and the three byte columns get the bytes of the text null.
     */
    public boolean savePushAccountInfoToDB(RegPushAppV2Req info) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return false;
            }

            db.delete("push_account_info", null, null);
            if (info.mAccount == null) {
                return true;
            }

            ContentValues values = new ContentValues();
            values.put("appid", info.mAppID);
            values.put("account", info.mAccount);
            values.put("ticket", "null".getBytes());
            values.put("multi", 0);
            values.put("appver", info.mAppVer);
            values.put("thirdpartytoken", "null".getBytes());
            values.put("umengtoken", "null".getBytes());
            long retID = db.insert("push_account_info", null, values);
            if (retID < 0) {
                PushLog.log("PushDBHelper.savePushAccountInfoToDB failed on saving to db");
                return false;
            }

            PushLog.log("PushDBHelper.savePushAccountInfoToDB successfully save to db");
        } catch (SQLiteException e) {
            PushLog.log("PushDBHelper.savePushAccountInfoToDB can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
        return true;
    }

    /**
     * Keeps push_account_bind_token to one row: deletes everything, then inserts account unless it
     * is null, in which case the table is simply cleared and true is returned. getTicket reads
     * this row back.
     */
    public boolean savePushAccountToPersistence(TicketInfo account) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                PushLog.log("PushDBHelper.savePushAccountToPersistence, db is null.");
                return false;
            }
            db.delete("push_account_bind_token", null, null);
            if (account == null) {
                PushLog.log("PushDBHelper.savePushAccountToPersistence, account is null.");
                return true;
            }
            ContentValues values = new ContentValues();
            values.put("account", account.uid);
            values.put("app_ticket", account.appTicket);
            values.put("app_ticke_type", account.tickType);
            long retID = db.insert("push_account_bind_token", null, values);
            if (retID < 0) {
                PushLog.log("PushDBHelper.savePushAccountToPersistence failed on saving to db");
                return false;
            }

            PushLog.log("PushDBHelper.savePushAccountToPersistence successfully save to db, when thirdparty token come or network is enable,call appBind again, account = " + account);
        } catch (SQLiteException e) {
            PushLog.log("PushDBHelper.savePushAccountToPersistence can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
        return true;
    }

    @Deprecated
    public boolean savePushCtlInfoFromServer(PushCtlMsgFromServer ctlMsg) {
        return true;
    }

    /**
     * Replaces the stored delayed message: clears the table, then inserts delayMsg with the
     * current wall-clock time unless delayMsg or its payload is null, in which case the table
     * stays empty and true is returned. Errors are logged but not reported to PushInfoCollector.
     */
    public boolean savePushDelayMsgToDB(PushDelayMsg delayMsg) {
        try {
            PushLog.log("savePushDelayMsggToDB, start=" + delayMsg);
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return false;
            }

            // The unconditional delete is what keeps the table to at most one row, which
            // getPushDelayMsg relies on by reading only the first row.
            db.delete("push_delaymsg_table", null, null);

            if (delayMsg != null && delayMsg.payload != null) {
                ContentValues values = new ContentValues();
                values.put("pushid", delayMsg.pushid);
                values.put("msgid", delayMsg.msgid);
                values.put("msg_body", delayMsg.payload);
                values.put("msg_time", delayMsg.time);
                values.put("msg_channel", delayMsg.channel);
                values.put("trans_type", delayMsg.transType);
                values.put("time_stamp", System.currentTimeMillis());
                long retID = db.insert("push_delaymsg_table", null, values);
                if (retID < 0) {
                    PushLog.log("PushDBHelper.savePushDelayMsggToDB failed on saving to db");
                    return false;
                } else {
                    PushLog.log("savePushDelayMsggToDB, finish!!" + delayMsg);
                }
            }
        } catch (Throwable e) {
            PushLog.log("savePushDelayMsggToDB, error=" + Log.getStackTraceString(e));
            return false;
        }

        return true;
    }

    /**
     * Appends msgId with the current time to push_recv_history, then prunes; recordNotification
     * calls it after each stored notification.
     */
    public boolean savePushMsgToHistory(long msgId) {
        try {
            PushLog.log("savePushMsgToHistory, start=" + msgId);
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return false;
            }

            // save msgid
            ContentValues values = new ContentValues();
            values.put("msgid", msgId);
            values.put("time_stamp", System.currentTimeMillis());
            long retID = db.insert("push_recv_history", null, values);
            if (retID < 0) {
                PushLog.log("PushDBHelper.savePushMsgToHistory failed on saving to db");
                return false;
            }

            // once the table holds more than 500 rows, drop entries older than one day
            String strSQL = "delete from push_recv_history where " +
                    "(select count(id) from push_recv_history) > 500 and " +
                    "time_stamp < " + (System.currentTimeMillis() - 24 * 60 * 60 * 1000);
            // With 520 rows of which 30 are older than 24 hours, those 30 are deleted and 490
            // remain; with 520 rows all from the last day none are removed, so the table can
            // exceed 500.
            db.execSQL(strSQL);
            PushLog.log("savePushMsgToHistory, finish!!" + msgId);
        } catch (Throwable e) {
            PushLog.log("savePushMsgToHistory, error=" + Log.getStackTraceString(e));
            return false;
        }

        return true;
    }

    /**
     * Replaces push_start_info with one row holding start and startTimesDiff as times; the caller
     * supplies the count, nothing here increments it.
     */
    public boolean setStartTimeInfo(long start, int startTimesDiff) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return false;
            }

            PushLog.log("PushService setStartTimeInfo startTime=" + start + ", times=" + startTimesDiff);
            db.delete("push_start_info", null, null);

            ContentValues values = new ContentValues();
            values.put("start_time", start);
            values.put("times", startTimesDiff);
            long retID = db.insert("push_start_info", null, values);
            if (retID < 0) {
                PushLog.log("PushDBHelper.setStartTimeInfo failed on saving to db");
                return false;
            }

            PushLog.log("PushDBHelper.setStartTimeInfo successfully save to db");
        } catch (SQLiteException e) {
            PushLog.log("PushDBHelper.setStartTimeInfo can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
            return false;
        }
        return true;
    }

    /**
     * Sets end on the row with the highest id, the interval most recently appended by
     * addAppRunningStatusToTimeTable, after checking end lies within 0..Integer.MAX_VALUE. An
     * empty table leaves nothing to update and is only logged.
     */
    public void updateAppRunningStatusToTimeTable(long end) {
        if (end > Integer.MAX_VALUE || end < 0) {
            PushLog.log("PushDBHelper.updateAppRunningStatusToTimeTable invalid args, end=" + end);
            return;
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            cursor = db.rawQuery("SELECT * FROM app_running_status_table order by id desc limit 1", null);
            if (cursor != null && cursor.moveToNext()) {
                int idx = cursor.getColumnIndex("id");
                if (idx != -1) {
                    int max = cursor.getInt(idx);
                    // Autoincrement ids start at 1, so this test passes for any stored row.
                    if (max > 0) {
                        String strSQL = "update app_running_status_table set end=" + end + " where id=" + max + ";";
                        db.execSQL(strSQL);
                    }
                } else {
                    PushLog.log("PushDBHelper.updateAppRunningStatusToTimeTable invalid index=" + idx);
                }
            } else {
                PushLog.log("PushDBHelper.updateAppRunningStatusToTimeTable failed to get max id");
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.updateAppRunningStatusToTimeTable can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Upsert keyed on cmd, the table's primary key: an existing row gets new cmd_key and time
     * through bound arguments, otherwise a new row is inserted.
     */
    public void updateCmdTimeTable(String cmd, long key, long time) {
        PushLog.log("PushDBHelper.updateCmdTimeTable cmd=" + cmd + ", cmdKey=" + key + ", time=" + time);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            cursor = db.rawQuery("SELECT * FROM push_cmd_time_table where cmd=?", new String[] { cmd });
            if (cursor != null && cursor.moveToNext()) {
                int idx = cursor.getColumnIndex("cmd");
                if (idx != -1) {
                    PushLog.log("PushDBHelper.updateCmdTimeTable update");
                    String strSQL = "update push_cmd_time_table set cmd_key=?, time=? where cmd=?";
                    db.execSQL(strSQL, new String[] { Long.toString(key), Long.toString(time), cmd });
                } else {
                    PushLog.log("PushDBHelper.updateCmdTimeTable invalid index=" + idx);
                }
            } else {
                PushLog.log("PushDBHelper.updateCmdTimeTable add new line");

                // insert new line to database
                ContentValues values = new ContentValues();
                values.put("cmd", cmd);
                values.put("cmd_key", key);
                values.put("time", time);
                long retID = db.insert("push_cmd_time_table", null, values);
                if (retID < 0) {
                    PushLog.log("PushDBHelper.updateCmdTimeTable failed on saving to db");
                    return;
                }
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.updateCmdTimeTable can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Closes the newest network interval by writing end on the highest id; values outside
     * 0..Integer.MAX_VALUE are refused so the dirty-data scan stays clean.
     */
    public void updateNetworkStatusToTimeTable(long end) {
        if (end > Integer.MAX_VALUE || end < 0) {
            PushLog.log("PushDBHelper.updateNetworkStatusToTimeTable invalid args, end=" + end);
            return;
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            cursor = db.rawQuery("SELECT * FROM push_svc_net_time_table order by id desc limit 1", null);
            if (cursor != null && cursor.moveToNext()) {
                int idx = cursor.getColumnIndex("id");
                if (idx != -1) {
                    int max = cursor.getInt(idx);
                    if (max > 0) {
                        String strSQL = "update push_svc_net_time_table set end=" + end + " where id=" + max + ";";
                        db.execSQL(strSQL);
                    }
                } else {
                    PushLog.log("PushDBHelper.updateNetworkStatusToTimeTable invalid index=" + idx);
                }
            } else {
                PushLog.log("PushDBHelper.updateNetworkStatusToTimeTable failed to get max id");
            }
        } catch (Throwable e) {
            PushLog.inst();
            PushLog.log("PushDBHelper.updateNetworkStatusToTimeTable can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Extends the newest service-alive interval to end; addPushSvcRunningTime must have inserted a
     * row first, as an empty table leaves nothing to update.
     */
    public void updatePushSvcRunningTime(long end) {
        if (end > Integer.MAX_VALUE || end < 0) {
            PushLog.log("PushDBHelper.updatePushSvcRunningTime invalid args, end=" + end);
            return;
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            cursor = db.rawQuery("SELECT * FROM push_svc_alive_time_table order by id desc limit 1", null);
            if (cursor != null && cursor.moveToNext()) {
                int idx = cursor.getColumnIndex("id");
                if (idx != -1) {
                    int max = cursor.getInt(idx);
                    if (max > 0) {
                        String strSQL = "update push_svc_alive_time_table set end=" + end + " where id=" + max + ";";
                        db.execSQL(strSQL);
                    }
                } else {
                    PushLog.log("PushDBHelper.updatePushSvcRunningTime invalid index=" + idx);
                }
            } else {
                PushLog.log("PushDBHelper.updatePushSvcRunningTime failed to get max id");
            }
        } catch (Throwable e) {
            PushLog.log("PushDBHelper.updatePushSvcRunningTime can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Writes end on the newest TCP interval by id under the same range rule; an empty table is
     * only logged.
     */
    public void updateTcpStatusToTimetable(long end) {
        if (end > Integer.MAX_VALUE || end < 0) {
            PushLog.log("PushDBHelper.updateTcpStatusToTimetable invalid args, end=" + end);
            return;
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            cursor = db.rawQuery("SELECT * FROM push_svc_tcp_time_table order by id desc limit 1", null);
            if (cursor != null && cursor.moveToNext()) {
                int idx = cursor.getColumnIndex("id");
                if (idx != -1) {
                    int max = cursor.getInt(idx);
                    if (max > 0) {
                        String strSQL = "update push_svc_tcp_time_table set end=" + end + " where id=" + max + ";";
                        db.execSQL(strSQL);
                    }
                } else {
                    PushLog.log("PushDBHelper.updateTcpStatusToTimetable invalid index=" + idx);
                }
            } else {
                PushLog.log("PushDBHelper.updateTcpStatusToTimetable failed to get max id");
            }
        } catch (Throwable e) {
            PushLog.inst();
            PushLog.log("PushDBHelper.updateTcpStatusToTimetable can not open db for writeable: " + e.toString());
            PushInfoCollector.instance().dbErrorHappened();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Immutable value carried into and out of push_delaymsg_table; the row id and time_stamp stay
     * in the table only. toString includes the payload, so log lines built from it contain the
     * message body.
     */
    public static class PushDelayMsg {
        public final long pushid;   // push ID
        public final long msgid;    // msg ID
        public final String payload; // msg content
        /**
         * Stored in msg_time, separate from the time_stamp column that savePushDelayMsgToDB fills
         * with the save time.
         */
        public final long time;     // msg time
        public final int channel; // msg channel
        public final int transType; // msg transType

        public PushDelayMsg(long pushid, long msgid, String payload, long time, int channel, int transType) {
            this.pushid = pushid;
            this.msgid = msgid;
            this.payload = payload;
            this.time = time;
            this.channel = channel;
            this.transType = transType;
        }

        @Override
        public String toString() {
            return "PushDelayMsg{" +
                    "pushid=" + pushid +
                    ", msgid=" + msgid +
                    ", payload=" + payload +
                    ", time=" + time +
                    ", channel=" + channel +
                    ", transType=" + transType +
                    '}';
        }
    }

    /**
     * local msg
     */
    public static class PushLocalPush {
        public static final int UNREAD = 0;
        public static final int READED = 1;

        public final String pushId;   // push ID
        public final String payload; // msg content
        public final long createTime;     // create msg time
        public final int ttl; // hour
        public final int unread; // 0: unread    1:readed

        public PushLocalPush(String pushId, String payload, long createTime, int ttl, int unread) {
            this.pushId = pushId;
            this.payload = payload;
            this.createTime = createTime;
            this.ttl = ttl;
            this.unread = unread;
        }

        /**
         * True when nowTime lies in the closed window from createTime to createTime plus ttl hours
         * in milliseconds. Example: createTime 1000, ttl 2 gives 1000 to 7,201,000. The 60L makes
         * the product long; in int arithmetic a ttl above 596 would overflow.
         */
        public boolean isMatchTime(long nowTime) {
            return nowTime >= createTime && nowTime <= createTime + ttl * 60L * 60 * 1000;
        }

        @Override
        public String toString() {
            return "PushLocalPush{" +
                    "pushId=" + pushId +
                    ", payload=" + payload +
                    ", createTime=" + createTime +
                    ", ttl=" + ttl +
                    ", unread=" + unread +
                    '}';
        }
    }

    /**
     * Holder filled by getPushAccountInfoFromDB. It is an inner, non-static class, so each
     * instance needs an enclosing PushDBHelper, which that method provides.
     */
    public class PushAccountInfo {
        public int mAppID;
        public String mAccount;
        public byte[] mTicket;
        public boolean mMulti;
        public String mAppver;
        public byte[] mThirdpartyToken;
        public byte[] mUmengToken;
    }

    /**
     * Mirrors the columns of push_ctl_info_from_server; the no-argument constructor sets the three
     * flags false and leaves mVersion at 0.
     */
    public static class PushCtlMsgFromServer {
        public int mVersion;
        public boolean mStopService;
        public boolean mNotRestart;
        public boolean mNoCrashreport;

        public PushCtlMsgFromServer() {
            mStopService = false;
            mNotRestart = false;
            mNoCrashreport = false;
        }

        public PushCtlMsgFromServer(int version, boolean stop, boolean notResart, boolean noCrashreport) {
            mVersion = version;
            mStopService = stop;
            mNotRestart = notResart;
            mNoCrashreport = noCrashreport;
        }
    }

    /**
     * Start/end pair in the shape of a push_svc_alive_time_table row.
     */
    public static class PushRunningTime {
        public long mStart;
        public long mEnd;

        public PushRunningTime() {
        }

        public PushRunningTime(long start, long end) {
            mStart = start;
            mEnd = end;
        }
    }

    /**
     * One network interval as built by getNetStatusTimeTable, with the type column in mType.
     */
    public static class PushNetTime {
        public int mType;
        public long mStart;
        public long mEnd;

        public PushNetTime() {
        }

        public PushNetTime(int type, long start, long end) {
            mType = type;
            mStart = start;
            mEnd = end;
        }
    }

    /**
     * One app_running_status_table row; mType carries the status column.
     */
    public static class PushAppRunningState {
        public int mType;
        public long mStart;
        public long mEnd;

        public PushAppRunningState() {
        }

        public PushAppRunningState(int type, long start, long end) {
            mType = type;
            mStart = start;
            mEnd = end;
        }
    }

    /**
     * One app_net_access_table sample as returned by getAppNetworkAccess.
     */
    public static class PushAppNetAccess {
        public int mStatus;
        public long mTime;

        public PushAppNetAccess() {
        }

        public PushAppNetAccess(int status, long time) {
            mStatus = status;
            mTime = time;
        }
    }

    /**
     * mIsConnected is true only when the stored tcp_connected was 1.
     */
    public static class PushTcpTime {
        public boolean mIsConnected;
        public long mStart;
        public long mEnd;

        public PushTcpTime() {
        }

        public PushTcpTime(boolean isConnected, long start, long end) {
            mIsConnected = isConnected;
            mStart = start;
            mEnd = end;
        }
    }

    /**
     * Row of push_cmd_time_table returned by getCmdTime; mCmd is set from the lookup argument, not
     * read back from the row.
     */
    public static class PushCmdTime {
        public String mCmd;
        public long mCmdKey;
        public long mTime;

        public PushCmdTime() {
        }

        public PushCmdTime(String cmd, long cmdKey, long time) {
            mCmd = cmd;
            mCmdKey = cmdKey;
            mTime = time;
        }
    }
}
