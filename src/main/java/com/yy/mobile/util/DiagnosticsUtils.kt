/*
 * Writes diagnostics to the log. It can dump an Activity's own dump output, the values of an
 * object's fields read by reflection, and a view hierarchy indented by depth.
 */
package com.yy.mobile.util

import android.app.Activity
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import com.yy.mobile.util.log.MLog
import java.io.PrintWriter
import java.io.StringWriter

/**
 * 该工具类提供了Activity或View等信息的快速dump，也提供了打印非透明对象的字段值（利用反射）
 */
object DiagnosticsUtils {

    private const val LOG_TAG = "DiagnosticsUtils"

    @JvmStatic
    fun dumpActivity(activity: Activity) {
        val stringWriter = StringWriter()
        // Activity.dump writes into the StringWriter, and the whole text is then logged as one
        // message.
        activity.dump(LOG_TAG, null, PrintWriter(stringWriter), null)
        MLog.logInfo(LOG_TAG, stringWriter.toString())
    }

    /**
     * 打印对象的字段值
     * @param obj 需要dump的对象
     * @param clazz 对象所属的类，可在obj类证传null
     * @param nameSet obj的字段名集合
     */
    @JvmStatic
    fun dumpFields(obj: Any, clazz: Class<Any>? = null, nameSet: Set<String>? = null) {
        try {
            val targetClass: Class<Any> = clazz ?: obj.javaClass
            // Covers only fields declared on targetClass itself and not inherited ones. A null
            // nameSet selects every field.
            targetClass.declaredFields.forEach { field ->
                if (nameSet == null || nameSet.contains(field.name)) {
                    val accessible = field.isAccessible
                    // The previous accessibility flag is restored after reading. If a read throws,
                    // the loop stops and the error is logged once.
                    field.isAccessible = true
                    MLog.logInfo(LOG_TAG, field.name + " -> " + field[obj])
                    field.isAccessible = accessible

                }
            }
        } catch (e: Exception) {
            MLog.logErrorWithThrowable(LOG_TAG, "Dump object error", e)
        }
    }

    @JvmStatic
    fun dumpViewTree(view: View) {
        dumpViewRecursive(view, 0)
    }

    private fun dumpViewRecursive(view: View, level: Int) {
        // -1 is View.NO_ID, so views without an id print "NO_ID" rather than making a lookup.
        val resName = if (view.id != -1) {
            try {
                view.resources.getResourceName(view.id)
            } catch (e: Resources.NotFoundException) {
                "unknown"
            }
        } else {
            "NO_ID"
        }
        // One tab per depth level, so a grandchild of the root is indented by two tabs.
        val chars = CharArray(level)
        for (i in 0 until level) {
            chars[i] = '\t'
        }
        val indentStr = String(chars)
        MLog.logInfo(LOG_TAG, "${indentStr}0x${Integer.toHexString(view.id)}($resName -> ${view.javaClass})")
        if (view is ViewGroup) {
            // Recurses depth-first, in child index order.
            for (i in 0..view.childCount - 1) {
                dumpViewRecursive(view.getChildAt(i), level + 1)
            }
        }
    }

}
