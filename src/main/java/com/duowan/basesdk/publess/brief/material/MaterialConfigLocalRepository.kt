/*
 * Caches one string configuration in a private SharedPreferences file under the TAG key and serves
 * it to a listener. loadData reads the cached string on the io scheduler and reports it through
 * deliverResult, using code 0 for data and 1 for empty or failed reads. syncFrom pulls fresh data
 * from another repository, wraps it in an outer JSON object, stores it and pushes it to the
 * listener remembered by the last loadData call. Call loadData before syncFrom, because a null
 * dataListener means synced results are stored but not delivered.
 */
package com.duowan.basesdk.publess.brief.material

import android.content.Context
import com.duowan.basesdk.publess.brief.repository.IRepository
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.RxUtils
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.SharedPreferencesUtils
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class MaterialConfigLocalRepository : IRepository<String> {

    private val preferences = SharedPreferencesUtils.getSharedPreferences(BasicConfig.getInstance().appContext, "brief_material_config", Context.MODE_PRIVATE)
    private var dataListener: IRepository.DataListener<String>? = null

    override fun loadData(listener: IRepository.DataListener<String>) {
        // The listener is kept so that later syncFrom results reach the same caller.
        dataListener = listener
        val startMillis = System.currentTimeMillis()

        Single.create<String> {
            val stringData = preferences.getString(TAG, "")
            it.onSuccess(stringData ?: "")
        }.subscribeOn(Schedulers.io())
                .subscribe({
                    deliverResult(listener, it)
                }, {
                    failListener(listener, it)
                })

        // The read runs asynchronously, so this logged cost covers only scheduling the read, not
        // the disk access.
        MLog.logPrintFormat(TAG, "read from local cost:%s", (System.currentTimeMillis() - startMillis))
    }

    fun syncFrom(repository: IRepository<String>) {
        // Only exceptions thrown synchronously by loadData are swallowed here.
        runCatching {
            repository.loadData(object : IRepository.DataListener<String> {
                override fun onResult(dataSource: String?, code: Int) {
                    if (code == 0) {
                        val startMillis = System.currentTimeMillis()
                        Completable.create {
                            // A null or empty source wipes the whole preferences file, and the
                            // listener is not told.
                            if (dataSource.isNullOrEmpty()) {
                                preferences.edit().clear().apply()
                            } else {
                                // For example, a source of {"a":1} is stored as
                                // {"MaterialConfigLocalRepository":{"a":1}}, and a source that is
                                // not a JSON object throws into the error consumer.
                                val modifyValue = JSONObject().put(TAG, JSONObject(dataSource)).toString()//本地加上一层,变成Object
                                // The listener is called on the io thread, before the value is
                                // written.
                                dataListener?.onResult(modifyValue, code)
                                preferences.edit().putString(TAG, modifyValue).apply()
                            }

                            it.onComplete()
                        }.subscribeOn(Schedulers.io()).subscribe(Functions.EMPTY_ACTION, RxUtils.errorConsumer(TAG))
                        MLog.logPrintFormat(TAG, "save to local cost:%s", (System.currentTimeMillis() - startMillis))
                    } else {
                        // Non-zero codes pass through unchanged, with no local write.
                        dataListener?.onResult(dataSource, code)
                    }
                }
            })
        }
    }

    companion object {
        const val TAG = "MaterialConfigLocalRepository"

        fun deliverResult(listener: IRepository.DataListener<String>, result: String) {
            MLog.logPrintFormat(TAG, "result -> %s", result)
            // An empty string is what a missing key yields, so "nothing cached" is reported as
            // failure code 1.
            if (result.isEmpty()) {
                listener.onResult(null, 1)
            } else {
                listener.onResult(result, 0)
            }
        }

        fun failListener(listener: IRepository.DataListener<String>, throwable: Throwable) {
            listener.onResult(null, 1)
        }
    }

}
