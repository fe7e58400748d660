/*
 * Holds process-wide runtime settings: version, process name, package name, debug and main-process
 * flags, and the application context. Fields can be set directly or by chaining the with methods,
 * each of which writes one field and returns the same object. sAppContext is lateinit, so
 * getAppContext throws until setAppContext or withAppContext has run.
 */
package tv.athena.util

import android.annotation.SuppressLint
import android.content.Context

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

@SuppressLint("StaticFieldLeak")
object RuntimeInfo {

    @JvmField
    @Suppress("PropertyName")
    var version: String? = ""

    @JvmField
    @Suppress("PropertyName")
    var processName: String? = ""

    @Suppress("PropertyName", "StaticFieldLeak")
    lateinit var sAppContext: Context

    @JvmField
    @Suppress("PropertyName")
    var mainProcess: Boolean = true

    @JvmField
    @Suppress("PropertyName")
    var packageName: String = ""

    @JvmField
    @Suppress("PropertyName")
    var debug: Boolean = false


    @JvmStatic
    fun init() {

    }

    @JvmStatic
    fun setAppContext(appContext: Context) {
        RuntimeInfo.sAppContext = appContext
    }

    @JvmStatic
    fun getAppContext(): Context {
        return sAppContext
    }

    fun withDebug(debug: Boolean): RuntimeInfo {
        RuntimeInfo.debug = debug
        return this
    }

    fun withProcessName(processName: String): RuntimeInfo {
        RuntimeInfo.processName = processName
        return this
    }

    fun withPackageName(packageName: String): RuntimeInfo {
        RuntimeInfo.packageName = packageName
        return this
    }

    fun withAppContext(appContext : Context): RuntimeInfo {
        RuntimeInfo.sAppContext = appContext
        return this
    }

    fun withVersion(ver: String): RuntimeInfo {
        version = ver
        return this
    }

    fun withMainProcess(mainProc: Boolean): RuntimeInfo {
        mainProcess = mainProc
        return this
    }
}
