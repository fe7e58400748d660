/*
 * Fetches material configuration from the material domain, keeps the parsed result in memory and
 * hands the raw "data" JSON to one registered listener. The object's initializer creates a
 * MaterialConfigLocalRepository, syncs it from this object and registers it with Brief.
 * loadMaterialConfig starts the request. For each response, parseResponse first notifies the
 * listener with code 0 and then parses the typed result, which saveConfig stores. onLoadError
 * reports code 1 with null.
 */
package com.duowan.basesdk.publess.brief.material

import android.os.Build
import com.duowan.basesdk.publess.brief.Brief
import com.duowan.basesdk.publess.brief.repository.IRepository
import com.duowan.basesdk.publess.brief.transcoder.TaskTransform
import com.google.gson.reflect.TypeToken
import com.yy.mobile.http.BaseNetData
import com.yy.mobile.http.getGson
import com.yy.mobile.http.ResponseParser
import com.yy.mobile.http.manager.RequestManager
import com.yy.mobile.util.domain.DomainFactory
import com.yy.mobile.util.log.MLog
import com.garvato.core.utils.CommonParamUtil
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONObject

object MaterialConfigCenter : IRepository<String> {

    const val TAG = "MaterialConfigCenter"

    /**
     * Replaced only by setConfig or by a response whose data is non-null.
     */
    private var config: MaterialConfig? = null

    /**
     * Holds a single listener; each loadData call replaces the previous one.
     */
    private var listener: IRepository.DataListener<String>? = null

    // 获取素材配置的域名
    private val host: String get() = DomainFactory.getDomainConfig(DomainFactory.ServerIdentifier.MATERIAL).first[0]

    // 素材域名+获取素材配置的接口
    private val queryUrl get() = "$host/queryAll/data/mycfg"

    /**
     * Does not fetch anything; results reach the listener only after loadMaterialConfig completes
     * or fails.
     */
    override fun loadData(listener: IRepository.DataListener<String>) {
        this.listener = listener
    }

    fun getConfig(): MaterialConfig? = config

    fun setConfig(config: MaterialConfig?) {
        this.config = config
    }

    fun loadMaterialConfig() {
        val osVersion = Build.VERSION.RELEASE // eg: "14"
        val man = Build.MANUFACTURER.lowercase(Locale.ROOT) // eg: "huawei"
        val model = android.os.Build.MODEL
        MLog.logInfo(TAG, "start loadMaterialConfig, osVersion: $osVersion, man: $man, model: $model")
        // Only the manufacturer is added to the request; osVersion and model are only logged.
        val params = CommonParamUtil.buildCommonParams()
        params.addParam("man", man)
        // The request runs on the io scheduler, and a response or error later than 30 seconds is
        // delivered to onLoadError as a timeout.
        RequestManager.getInstance()
            .queryParsedScheduled(
                queryUrl,
                params,
                null,
                ::parseResponse
            )
            .timeout(30L, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .subscribe(::saveConfig, ::onLoadError)
    }

    // 解析响应数据
    private fun parseResponse(response: String): BaseNetData<MaterialConfig> {
        try {
            // If the response is not JSON or lacks a "data" object, the exception is swallowed and
            // the listener is not told, but the typed parse below still runs.
            val data = JSONObject(response).getJSONObject("data").toString()
            listener?.onResult(data, 0)
        } catch (e: Throwable) {}

        return MaterialConfigParser.parseMaterialConfig(response)
    }

    // 保存配置数据
    private fun saveConfig(netData: BaseNetData<MaterialConfig>) {
        MLog.logInfo(TAG, "[loadMaterialConfig] :$netData")
        // A response without data leaves the previous config in place rather than clearing it.
        netData.data?.let { config = it }
    }

    // 处理加载错误
    private fun onLoadError(e: Throwable) {
        MLog.logExceptionError(TAG, e)
        // Code 1 with null data marks failure, including the 30-second timeout.
        listener?.onResult(null, 1)
    }

    fun getTaskTransform(vararg keys: String): TaskTransform<Any> {
        // Delegates to Brief under the fixed repository name, passing the keys through unchanged.
        return Brief.queryTransform("MaterialConfigLocalRepository", *keys)
    }

    private object MaterialConfigParser : ResponseParser<String, BaseNetData<MaterialConfig>> {
        override fun parse(response: String): BaseNetData<MaterialConfig> {
            return parseMaterialConfig(response)
        }

        // 解析素材配置
        fun parseMaterialConfig(response: String): BaseNetData<MaterialConfig> {
            // An empty body skips Gson and yields code -13 with message "empty string"; a
            // non-empty body that is not valid JSON makes Gson throw.
            val netData: BaseNetData<MaterialConfig> = if (response.isNotEmpty()) {
                getGson().fromJson(
                    response,
                    object : TypeToken<BaseNetData<MaterialConfig>>() {}.type
                )
            } else {
                BaseNetData<MaterialConfig>().apply {
                    code = -13
                    message = "empty string"
                }
            }
            return netData
        }
    }

    // 初始化 MaterialConfigCenter
    init {
        // Runs once, on first access to the object, so the repository is synced and registered
        // before any other member is used.
        MaterialConfigLocalRepository().also { repository ->
            repository.syncFrom(this)
            Brief.registerRepository(repository)
        }
    }
}
