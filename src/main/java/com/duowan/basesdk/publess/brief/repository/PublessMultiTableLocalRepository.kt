/*
 * Caches named string tables in separate SharedPreferences files and serves them to one listener.
 * loadData reads every cached table on the io scheduler and hands the map to the listener.
 * subscribeTo then pulls from another repository and forwards each result to that same listener.
 * On success it either saves the tables or, when the result is empty, clears the cache. The set of
 * table names is kept in CommonPref under one key as comma-joined text, and every reader and
 * writer here relies on it. loadData should run before subscribeTo, because forwarding uses the
 * listener that loadData stored.
 */
package com.duowan.basesdk.publess.brief.repository

import android.content.Context
import android.content.SharedPreferences
import com.duowan.basesdk.publess.brief.repository.IRepository.DataListener
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.RxUtils
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref
import com.yy.mobile.util.perf.SharedPreferencesUtils
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers

class PublessMultiTableLocalRepository : IRepository<Map<String, Map<String, String>>> {

    companion object {
        private const val TAG = "PublessMultiTableRepository"

        private const val DEFAULT_PREF_NAME = "brief_publess"
        /**
         * Same name as DEFAULT_PREF_NAME, but table files add a suffix: "mobyy-base" is stored in
         * "brief_publess_mobyy-base", while legacy data sits in plain "brief_publess".
         */
        private const val LEGACY_PREF_NAME = "brief_publess"
        private const val TABLE_NAME_LIST_KEY = "brief_publess_table_name_list"
        /**
         * A table name that itself contains a comma would be read back as two names.
         */
        private const val SEPARATOR = ","

        const val TABLE_MOBYY_BASE = "mobyy-base"
        const val TABLE_MOBYY_ROOM = "mobyy-room"
        const val TABLE_MOBYY_BUSINESS = "mobyy-business"
    }

    /**
     * Set by loadData and used by subscribeTo; while it is null, forwarded results are dropped.
     */
    private var dataListener: DataListener<Map<String, Map<String, String>>>? = null

    private fun clearLocalData() {
        try {
            val time = System.currentTimeMillis()
            // Only tables listed under the name key are emptied, then the list is removed and the
            // legacy preference is emptied; any exception silently skips the remaining steps.
            CommonPref.getInstance().get(TABLE_NAME_LIST_KEY)?.takeIf { it.isNotEmpty() }?.let {
                it.split(SEPARATOR).forEach { tableName ->
                    getPreferences(tableName).edit().clear().apply()
                }
                CommonPref.getInstance().remove(TABLE_NAME_LIST_KEY)
            }
            // Emptying the legacy file too means that, once the name list is gone,
            // migrateFromOldPreferences finds nothing and the next load returns an empty map.
            SharedPreferencesUtils.getSharedPreferences(
                BasicConfig.getInstance().appContext,
                LEGACY_PREF_NAME,
                Context.MODE_PRIVATE
            ).edit().clear().apply()
            MLog.logPrintFormat(TAG, "clearLocalData cost:%s", System.currentTimeMillis() - time)
        } catch (e: Throwable) {
            // ignore
        }
    }

    private fun getPreferences(tableName: String): SharedPreferences {
        return SharedPreferencesUtils.getSharedPreferences(
            BasicConfig.getInstance().appContext,
            getPreferenceName(tableName),
            Context.MODE_PRIVATE
        )
    }

    private fun getPreferenceName(tableName: String): String {
        // For tableName "mobyy-room" this gives "brief_publess_mobyy-room".
        return "${DEFAULT_PREF_NAME}_$tableName"
    }

    /**
     * 获取本地已缓存的表名列表
     */
    private fun getTableNames(): Set<String> {
        val result = CommonPref.getInstance().getString(TABLE_NAME_LIST_KEY)
        // A missing or empty entry gives an empty set; "mobyy-base,mobyy-room" gives two names,
        // and duplicates collapse.
        return if (!result.isNullOrEmpty()) result.split(SEPARATOR).toSet() else emptySet()
    }

    private fun readAllTables(emitter: SingleEmitter<Map<String, Map<String, String>>>) {
        // When no names are recorded, legacy data is migrated; if anything was copied, only the
        // base table is read, otherwise nothing is.
        val tableNames = getTableNames().takeIf { it.isNotEmpty() }
            ?: if (migrateFromOldPreferences()) setOf(TABLE_MOBYY_BASE) else emptySet()

        val result = mutableMapOf<String, Map<String, String>>()

        tableNames.forEach { tableName ->
            @Suppress("UNCHECKED_CAST")
            val value = getPreferences(tableName).all as Map<String, String>
            result[tableName] = value
        }

        MLog.logPrintFormat(TAG, "local tableNames: %s", tableNames)
        // Succeeds even with an empty map, so the listener always gets SUCCESS unless reading
        // throws.
        emitter.onSuccess(result)
    }

    private fun dispatchLocalData(
        listener: DataListener<Map<String, Map<String, String>>>,
        dataSource: Map<String, Map<String, String>>
    ) {
        logTables("local -> ", dataSource)
        listener.onResult(dataSource, IRepository.SUCCESS)
    }

    private fun notifyLoadError(
        listener: DataListener<Map<String, Map<String, String>>>,
        error: Throwable
    ) {
        // Only a null result with FAILURE reaches the listener; the throwable itself is not passed
        // on.
        listener.onResult(null, IRepository.FAILURE)
    }

    private fun logTables(tag: String, data: Map<String, Map<String, String>>?) {
        if (data.isNullOrEmpty()) {
            MLog.logTraceFormat(TAG, "%s no data", tag)
            return
        }
        // 仅遍历各表数据，不输出明细
        data.forEach { (table, kvMap) ->
            kvMap.forEach { (key, value) ->
            }
        }
    }

    /**
     * 异步保存内存中的所有表数据到本地
     */
    private fun saveTablesLocally(dataSource: Map<String, Map<String, String>>) {
        val time = System.currentTimeMillis()
        // The writes run on the io scheduler, so the cost logged below measures only scheduling,
        // not the writes.
        Completable.create {
            saveTables(dataSource, it)
        }.subscribeOn(Schedulers.io()).subscribe(Functions.EMPTY_ACTION, RxUtils.errorConsumer(TAG))
        MLog.logPrintFormat(TAG, "save table(%s) to local cost:%s", dataSource.keys.joinToString(), System.currentTimeMillis() - time)
    }

    private fun saveTables(dataSource: Map<String, Map<String, String>>, emitter: CompletableEmitter) {
        // 记录所有缓存表名
        val tableNames = getTableNames().toMutableSet()
        // Names are merged with those already recorded, so tables missing from this payload stay
        // listed and readable.
        tableNames.addAll(dataSource.keys)
        saveTableNames(tableNames)

        dataSource.keys.forEach { tableName ->
            val map = dataSource[tableName]
            map?.let {
                // Keys are only put, never removed, so a key absent from the new payload keeps its
                // old cached value.
                getPreferences(tableName).edit().let { editor ->
                    it.forEach { entity ->
                        editor.putString(entity.key, entity.value)
                    }
                    editor.apply()
                }
            }
        }
        emitter.onComplete()
    }

    private fun saveTableNames(tableNames: Set<String>) {
        CommonPref.getInstance().put(TABLE_NAME_LIST_KEY, tableNames.joinToString(SEPARATOR))
    }

    /**
     * 将之前存储于"brief_publess" preference中的数据迁移至新的存储方式中
     */
    private fun migrateFromOldPreferences(): Boolean = try {
        val pref = SharedPreferencesUtils.getSharedPreferences(
            BasicConfig.getInstance().appContext,
            LEGACY_PREF_NAME,
            Context.MODE_PRIVATE
        )

        // The table name list is not written here, so the migration runs again on each load until
        // saveTables records names.
        getPreferences(TABLE_MOBYY_BASE).edit().also { editor ->
            @Suppress("UNCHECKED_CAST")
            (pref.all as Map<String, String>).forEach {
                editor.putString(it.key, it.value)
            }
            editor.apply()
        }

        // true only if the legacy file held at least one entry.
        val updated = pref.all.isNotEmpty()

        MLog.logPrintFormat(TAG, "updateMobyyBaseTableFromOld %s", updated)

        updated
    } catch (e: Throwable) {
        // Any failure counts as nothing migrated, so readAllTables reads no tables.
        false
    }

    override fun loadData(listener: DataListener<Map<String, Map<String, String>>>) {
        dataListener = listener
        val start = System.currentTimeMillis()

        // Reading happens on the io scheduler; the cost logged afterwards covers only the
        // subscription.
        Single.create<Map<String, Map<String, String>>> {
            readAllTables(it)
        }.subscribeOn(Schedulers.io())
            .subscribe({ dispatchLocalData(listener, it) }, { notifyLoadError(listener, it) })

        MLog.logPrintFormat(TAG, "read from local cost:%s", System.currentTimeMillis() - start)
    }

    fun subscribeTo(repository: IRepository<Map<String, Map<String, String>>>) {
        try {
            // Every result is forwarded before caching. A FAILURE code leaves the cache untouched,
            // and an exception thrown by loadData is swallowed.
            repository.loadData(object : DataListener<Map<String, Map<String, String>>> {
                override fun onResult(dataSource: Map<String, Map<String, String>>?, code: Int) {
                    logTables("dispatch -> ", dataSource)
                    dataListener?.onResult(dataSource, code)
                    if (code == IRepository.SUCCESS) {
                        // A successful but null or empty result means the remote side has no
                        // tables, so every cached table is wiped.
                        if (dataSource.isNullOrEmpty()) {
                            clearLocalData()
                        } else {
                            saveTablesLocally(dataSource)
                        }
                    }
                }
            })
        } catch (t: Throwable) {
            // ignore
        }
    }
}
