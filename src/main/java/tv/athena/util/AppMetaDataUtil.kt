/*
 * Reads the distribution channel through PackerNg and an integer SvnBuildVersion from the
 * application's manifest meta-data. Each method returns a fixed fallback instead of throwing.
 */
package tv.athena.util

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

/**
 * 获取渠道号与 Meta_data 中的 SvnBuildVersion
 */
@Deprecated("PackerNG在1.0.0升级到2.0.0后获取方式已经改变，每个app获取渠道包情况不一样，请各自维护，后续会删除该文件")
object AppMetaDataUtil {

    /**
     * 获取渠道号，获取不到时返回 official
     *
     * @param context 上下文
     * @return 渠道号
     */
    @JvmStatic
    fun getChannel(context: Context?): String {
        val channel = try {
            // With a null context or in a debug run, PackerNg is skipped and the result is
            // "official". The same fallback applies when the call throws or returns null.
            if (context != null && !RuntimeInfo.debug) {
                PackerNg.getChannel(context)
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e("", e.toString())
            null
        }
        return channel ?: "official"
    }

    @JvmStatic
    fun getSvnBuildVersion(context: Context?): Int {
        var svnBuildVersion = 0
        try {
            if (null != context) {
                val appinfo = context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
                // A missing key makes getInt return 0. If the meta-data bundle is null, the
                // exception is logged and 0 is still returned.
                svnBuildVersion = appinfo.metaData.getInt("SvnBuildVersion")
            }
        } catch (e: java.lang.Exception) {
            Log.e("", e.toString())
        }
        return svnBuildVersion
    }

}
