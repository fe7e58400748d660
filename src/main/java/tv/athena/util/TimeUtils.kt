package tv.athena.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date formats; SimpleDateFormat is not thread-safe, so each thread keeps its own per pattern.
 */
object TimeUtils {
    private val formats = object : ThreadLocal<MutableMap<String, SimpleDateFormat>>() {
        override fun initialValue(): MutableMap<String, SimpleDateFormat> = HashMap()
    }

    @JvmStatic
    fun getSimpleDateFormat(pattern: String): SimpleDateFormat {
        return formats.get()!!.getOrPut(pattern) { SimpleDateFormat(pattern, Locale.getDefault()) }
    }

    @JvmStatic
    fun date2String(date: Date): String {
        return getSimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)
    }
}
