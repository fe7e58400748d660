/*
 * Looks up installed-package details through the app context's PackageManager. Also resolves
 * resources by name against the package that owns the app icon. The boolean and string lookups
 * both go through getResourceId, which asks getResourcePackageName for the package. Both return
 * the caller's default when no id is found.
 */
package tv.athena.thirdparty.impl.util

import android.content.Context
import tv.athena.util.RuntimeInfo

object CommonUtil {
    @JvmStatic
    fun getVersionName(packageName: String): String {
        var versionName = ""
        val context = RuntimeInfo.getAppContext()
        val pm = context.packageManager
        try {
            val packList = pm.getInstalledPackages(0)
            // `until` binds tighter than the elvis, so a null list gives the empty range 0 until 0
            // and the loop is skipped.
            for (i in packList?.indices ?: 0 until 0) {
                val packInfo = packList?.get(i) ?: continue
                if (packInfo.packageName == packageName) {
                    // Stops at the first matching package, and a null versionName becomes an empty
                    // string.
                    versionName = packInfo.versionName.orEmpty()
                    break
                }
            }
        } catch (e: Exception) {
        }
        return versionName
    }

    @JvmStatic
    fun isPackageInstalled(packagename: String): Boolean {
        val context = RuntimeInfo.getAppContext()
        val pm = context.packageManager
        var installed = false
        // No try block here, unlike getVersionName, so an exception from getInstalledPackages
        // reaches the caller.
        val packList = pm.getInstalledPackages(0)
        for (i in packList?.indices ?: 0 until 0) {
            val packInfo = packList?.get(i) ?: continue
            if (packInfo.packageName == packagename) {
                installed = true
                break
            }
        }
        return installed
    }

    /**
     * Check Boolean Resource,if not exist return default value
     */
    @JvmStatic
    fun getBooleanResource(context: Context, strResName: String, defaultValue: Boolean): Boolean {
        val resources = context.resources
        return if (resources != null) {
            // A bool resource wins. Otherwise a string resource of the same name is parsed, so
            // "TRUE" gives true and text like "yes" gives false.
            var id = getResourceId(context, strResName, "bool")
            if (id > 0) {
                resources.getBoolean(id)
            } else {
                id = getResourceId(context, strResName, "string")
                if (id > 0) {
                    java.lang.Boolean.parseBoolean(context.getString(id))
                } else {
                    defaultValue
                }
            }
        } else {
            defaultValue
        }
    }


    /**
     * 获取资源所在的包名
     */
    @JvmStatic
    fun getResourcePackageName(context: Context): String {
        // A positive icon id shows which package holds the app's resources. An icon of 0 falls
        // back to the context's own package name.
        var icon = context.applicationContext.applicationInfo.icon
        if (icon > 0) {
            return context.resources.getResourcePackageName(icon)
        }
        return context.packageName
    }

    /**
     * 获取resource id from name
     *
     * @param name String name
     * @param type String type
     * @return int resource id
     */
    @JvmStatic
    fun getResourceId(context: Context, name: String, type: String): Int {
        val resource = context.resources
        val pkg = getResourcePackageName(context)
        // getIdentifier returns 0 when nothing matches, which is why callers test id > 0.
        return resource.getIdentifier(name, type, pkg)
    }

    /**
     * 获取String的资源值,如果为空则返回默认值
     *
     * @param strResName   资源名 如:@string/data-->data
     * @param defaultValue 返回默认值
     */
    @JvmStatic
    fun getStringResource(context: Context, strResName: String, defaultValue: String): String {
        val resources = context.resources
        return if (resources != null) {
            val id = getResourceId(context, strResName, "string")
            if (id > 0) {
                resources.getString(id)
            } else {
                defaultValue
            }
        } else {
            defaultValue
        }
    }
}
