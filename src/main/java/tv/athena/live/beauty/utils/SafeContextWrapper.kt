/*
 * Gives failure-tolerant access to the injected beautyInjectContext. Each method calls through to
 * the context, and if that throws, it logs the error and returns a fallback: null, an empty
 * string, an empty File path or a blank ApplicationInfo. The lateinit context never having been
 * set is one such throw. The shared instance, safeContextWrapper, is declared with the injected
 * state and used by getDefaultSharedPreferences.
 */
package tv.athena.live.beauty.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Resources
import java.io.File

class SafeContextWrapper {

    fun getApplicationInfo(): ApplicationInfo {
        return try {
            beautyInjectContext.applicationInfo
        } catch (e: Exception) {
            LogWrapper.error("Injects", "applicationInfo error", e)
            // A freshly constructed ApplicationInfo whose fields keep their defaults, so its
            // strings may be null.
            ApplicationInfo()
        }
    }

    fun getContext(): Context? {
        return try {
            // Reading packageName touches the lateinit property first, so an unset context throws
            // here and yields null.
            beautyInjectContext.packageName
            beautyInjectContext
        } catch (e: Exception) {
            LogWrapper.error("Injects", "getContext error", e)
            null
        }
    }



    fun getFilesDir(): File {
        return try {
            beautyInjectContext.filesDir
        } catch (e: Exception) {
            LogWrapper.error("Injects", "filesDir error", e)
            // File("") is an empty relative path, not an app directory. Files built under it
            // resolve against the process working directory.
            File("")
        }
    }

    /**
     * The app's cache directory; like getFilesDir, an empty relative path when no context is injected.
     */
    fun getCacheDir(): File {
        return try {
            beautyInjectContext.cacheDir
        } catch (e: Exception) {
            LogWrapper.error("Injects", "cacheDir error", e)
            File("")
        }
    }

    /**
     * The root under which the SDK keeps its effect files when the host sets no cache root: the files directory.
     */
    fun getRootDir(): File = getFilesDir()

    fun getResources(): Resources? {
        return try {
            beautyInjectContext.resources
        } catch (e: Exception) {
            LogWrapper.error("Injects", "resources error", e)
            null
        }
    }

    fun getString(resId: Int): String {
        return try {
            beautyInjectContext.getString(resId)
        } catch (e: Exception) {
            LogWrapper.error("Injects", "getString error", e)
            ""
        }
    }

    fun getString(resId: Int, vararg formatArgs: Any): String {
        return try {
            // The spread passes formatArgs on as varargs. A format mismatch throws, is caught and
            // gives an empty string.
            beautyInjectContext.getString(resId, *formatArgs)
        } catch (e: Exception) {
            LogWrapper.error("Injects", "getString error", e)
            ""
        }
    }

    fun getSystemService(name: String): Any? {
        return try {
            beautyInjectContext.getSystemService(name)
        } catch (e: Exception) {
            LogWrapper.error("Injects", "getSystemService error", e)
            null
        }
    }
}
