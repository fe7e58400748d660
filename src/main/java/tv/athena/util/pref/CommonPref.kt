/*
 * Shared SharedPreferences wrapper for the private "CommonPref" file, created lazily by
 * getInstance.
 */
package tv.athena.util.pref

import android.content.Context
import android.content.SharedPreferences
import tv.athena.util.RuntimeInfo

private const val defaultPrefName = "CommonPref"
private const val maxValueLength = 300

/**
 * 读取一些通用的SharePreference配置项
 */
class CommonPref private constructor(s: SharedPreferences) : YSharedPref(s) {

    private var prefMonitor: IPrefMonitor? = null

    override fun putString(key: String, value: String) {
        super.putString(key, value)
        // The value is stored first and checked afterwards, so an over-long value is still saved.
        // For example, a value of 301 characters reports, and one of 300 does not.
        prefMonitor?.takeIf { value.length > maxValueLength }
            ?.onValueTooLong(key, value, defaultPrefName)
    }

    fun setPrefMonitor(monitor: IPrefMonitor) {
        prefMonitor = monitor
    }

    companion object {
        @Volatile
        private var instance: CommonPref? = null

        /**
         * 获取单例对象
         */
        @JvmStatic
        fun getInstance(): CommonPref? {
            // Double-checked locking: the inner check stops two racing threads from both creating
            // an instance, and @Volatile makes the stored reference visible to other threads.
            if (instance == null) {
                synchronized(CommonPref::class.java) {
                    if (instance == null) {
                        // RuntimeInfo.sAppContext must be usable on the first call.
                        val s = RuntimeInfo.sAppContext.getSharedPreferences(defaultPrefName, Context.MODE_PRIVATE)
                        instance = CommonPref(s)
                    }
                }
            }
            return instance
        }
    }

}
