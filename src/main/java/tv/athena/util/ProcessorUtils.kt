/*
 * Finds the current process name, preferring the value cached in RuntimeInfo and otherwise asking
 * the system. The lookup first reads the /proc cmdline entry for the current pid. If that throws,
 * it searches ActivityManager's running processes for the same pid. The name it finds is not
 * stored back.
 */
package tv.athena.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process

import java.io.BufferedReader
import java.io.File
import java.io.FileReader

object ProcessorUtils {

    private fun readCurrentProcessName(): String? {
        return try {
            val file = File("/proc/${Process.myPid()}/cmdline")
            val br = BufferedReader(FileReader(file))
            var processName = br.readLine()
            // cmdline entries are padded with NUL bytes, and trimming every character up to space
            // removes them.
            processName = processName.trim { it <= ' ' }
            br.close()
            processName
        } catch (e: Exception) {
            val appContext: Context = RuntimeInfo.getAppContext()
            val env = appContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            if (env != null) {
                val info: ActivityManager.RunningAppProcessInfo? = env.runningAppProcesses?.firstOrNull { info ->
                    info.pid == Process.myPid()
                }
                info?.processName
            } else null
        }
    }

    fun getProcessName(): String? {
        return if (!FP.empty(RuntimeInfo.processName)) {
            RuntimeInfo.processName
        } else {
            readCurrentProcessName()
        }
    }
}
