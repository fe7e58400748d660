/*
 * Keeps web transmit processors by string key behind weak references, so the cache never keeps a
 * processor alive and lookups return null once it is collected. Each add stores the processor and
 * makes its key the current one, moving the previous non-empty current key into the pre slot,
 * which getPreProcessor reads. Removing a key drops it from the map and clears whichever slot held
 * it.
 */
package tv.athena.revenue.payui.webview

import com.yy.mobile.framework.revenuesdk.RevenueSdkLog
import java.lang.ref.WeakReference

object WebTransmitProcessorCache {

    private val logTag = "WebTransmitProcessorCache"

    //访问频率比较少，当前页面和上一个页面，如果add就放入cache中，如果remove就删除对应的key

    private val cache = HashMap<String, WeakReference<IWebTransmitProcessApi>>()

    /**
     * cur key
     */
    private var currentKey: String? = null

    /**
     * pre key
     */
    private var preKey: String? = null

    fun addProcessor(key: String?, processor: IWebTransmitProcessApi) {
        RevenueSdkLog.logConcat("addProcessor: ", key, logTag)
        if (key != null) {
            cache[key] = WeakReference(processor)
            // A null or empty current key is not promoted, so the pre slot keeps its older value;
            // adding the same key twice makes it both current and pre.
            if (!currentKey.isNullOrEmpty()) {
                preKey = currentKey
            }
            currentKey = key
            RevenueSdkLog.logAppend(StringBuilder("addProcessor: curKey=").append(currentKey).append(", pre="), preKey, logTag)
        }
    }

    fun getProcessor(key: String?): IWebTransmitProcessApi? {
        return if (key != null) cache[key]?.get() else null
    }

    fun removeProcessor(key: String?) {
        RevenueSdkLog.logConcat("removeProcessor: ", key, logTag)
        if (key != null) {
            cache.remove(key)
            if (currentKey == key) {
                currentKey = null
            }
            if (preKey == key) {
                preKey = null
            }
        }
    }

    fun getPreProcessor(): IWebTransmitProcessApi? {
        RevenueSdkLog.logAppend(StringBuilder("getPre: key="), preKey, logTag)
        return if (preKey != null) cache[preKey]?.get() else null
    }

    fun getAllProcessors(): List<IWebTransmitProcessApi> {
        val allProcessors = mutableListOf<IWebTransmitProcessApi>()
        // Iterates a copy of the values and skips references whose processor is already collected.
        cache.values.toList().forEach {
            it.get()?.let { processor -> allProcessors.add(processor) }
        }
        return allProcessors
    }

    /**
     * Only the map is emptied; currentKey and preKey keep their values, so getPreProcessor returns
     * null until that key is added again.
     */
    fun clearCache() {
        cache.clear()
    }

}
