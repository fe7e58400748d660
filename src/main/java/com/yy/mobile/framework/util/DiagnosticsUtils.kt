/*
 * Logs diagnostic snapshots through MLog: an activity's dump output, selected field values read by
 * reflection, and a view hierarchy printed one line per view.
 */
package com.yy.mobile.framework.util

import android.app.Activity
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import com.yy.mobile.util.log.MLog
import java.io.PrintWriter
import java.io.StringWriter

/**
 * 诊断相关的工具方法（用于查找 Activity / View 中的 Bug）。
 */
object DiagnosticsUtils {

    private const val TAG = "DiagnosticsUtils"

    /**
     * Dump 当前 Activity
     *
     * @param activity 需要 dump 的 Activity
     */
    @JvmStatic
    fun dumpActivity(activity: Activity) {
        val writer = StringWriter()
        // Activity.dump writes into the StringWriter, so the whole dump is logged as one message.
        activity.dump(TAG, null, PrintWriter(writer), null)
        MLog.logInfo(TAG, writer.toString())
    }

    /**
     * 获取指定对象的指定字段值。
     *
     * @param obj 对象实例
     * @param clazz 对象或者其父类的类型
     * @param fieldNames 需要 dump 的字段名 或 null
     */
    @JvmStatic
    fun dumpFields(obj: Any, clazz: Class<Any?>? = null, fieldNames: Set<String?>? = null) = try {
        // declaredFields covers only the one class and not its superclasses, so pass clazz to read
        // a superclass's own fields. A null fieldNames dumps every field.
        val fields = (clazz ?: obj.javaClass).declaredFields
        for (field in fields) {
            if ((fieldNames != null && !fieldNames.contains(field.name))) {
                continue
            }
            // The earlier accessibility is restored after each read. Because the try wraps the
            // whole loop, one failing field ends the dump and skips the fields after it.
            val isAccessible = field.isAccessible
            field.isAccessible = true
            MLog.logInfo(TAG, "${field.name} -> ${field.get(obj)}")
            field.isAccessible = isAccessible
        }
    } catch (e: Exception) {
        MLog.logErrorWithThrowable(TAG, "Dump object error", e)
    }

    /**
     * 遍历 [View] 中的所有子节点（按下优先）
     *
     * @param view 根 [View]
     */
    @JvmStatic
    fun dumpViewTree(view: View) {
        doDumpViewTree(view, 0)
    }

    private fun doDumpViewTree(view: View, level: Int) {
        var resourceName: String = if (view.id != View.NO_ID) {
            try {
                view.resources.getResourceName(view.id)
            } catch (e: Resources.NotFoundException) {
                "unknown"
            }
        } else "NO_ID"
        // Each level adds one tab. A view with no id prints -1 in hex: a direct child of the root
        // with no id prints one tab, then 0xffffffff(NO_ID -> its class).
        MLog.logInfo(
            TAG,
            "${String(CharArray(level) { '\t' })}0x${Integer.toHexString(view.id)}($resourceName -> ${view::class.java.toString()})"
        )
        if (view is ViewGroup) {
            // Children are visited in index order, each subtree fully before the next, giving a
            // depth-first pre-order listing.
            val count = view.childCount
            (0 until count).forEach {
                doDumpViewTree(view.getChildAt(it), level + 1)
            }
        }
    }

}
