/*
 * Defines the revenue feature's cache directory layout under BasicConfig's root directory plus
 * "/HappyYingshou", and provides deletion and size reporting for those directories. Each getter
 * joins BASE_DIR, which is fixed when the object first initializes, with a relative constant; it
 * only builds a string and neither checks nor creates the directory. On first access,
 * initialization posts an IO task that clears older cache locations. Each of the two cleanups is
 * guarded by its own CommonPref flag, which defaults to true and is stored false after the cleanup
 * runs. reportDiskUsage measures each directory through YYDiskUtils in megabytes, with links
 * counted as zero, and writes the values into a Property as strings.
 */
package com.yy.mobile.disk

import com.yy.hiidostatis.defs.obj.Property
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import java.io.File

// 请新增目录在BasicConfig.getRootDir()+"/HappyYingshou"下
object YYRevenueDiskMgr {

    private const val TAG = "YYRevenueDiskMgr"

    // 跟目录
    private val BASE_DIR = "${BasicConfig.getInstance().rootDir}/HappyYingshou"
    // 礼物根路径
    private const val DIR_GIFT = "gift"

    // 礼物ar目录
    private const val DIR_GIFT_AR = "$DIR_GIFT/ar"

    // 礼物svga目录
    private const val DIR_GIFT_SVGA = "$DIR_GIFT/svga"

    // 礼物y2a目录
    private const val DIR_GIFT_Y2A = "$DIR_GIFT/y2a"

    // 礼物mp4目录
    private const val DIR_GIFT_MP4 = "$DIR_GIFT/mp4"

    /**
     * Parent of the comic and diamond_broadcast directories, so deleting or measuring it covers
     * both.
     */
    private const val DIR_GIFT_CUSTOM = "$DIR_GIFT/custom"

    // 礼物预加载目录
    private  const val DIR_GIFT_PRELOAD = "$DIR_GIFT/preload"

    private const val DIR_GIFT_CUSTOM_COMIC = "$DIR_GIFT_CUSTOM/comic"

    private  const val DIR_GIFT_CUSTOM_DIAMOND_BROADCAST = "$DIR_GIFT_CUSTOM/diamond_broadcast"

    // universal目录 跟各种pk相关资源
    private  const val DIR_UNIVERSAL = "universal"

    /**
     * Reported under the key "yingshou_universal_happyPk".
     */
    private  const val DIR_UNIVERSAL_CHANNELPK = "$DIR_UNIVERSAL/channelpk"

    // 双人pk
    private  const val DIR_UNIVERSAL_TEAMPK = "$DIR_UNIVERSAL/teampk"

    // 泡咕pk
    private  const val DIR_UNIVERSAL_PAOKU = "$DIR_UNIVERSAL/paoku"

    // 智赏
    private  const val DIR_UNIVERSAL_ZHISHANG = "$DIR_UNIVERSAL/zhishang"

    // 贵族资源
    private  const val DIR_UNIVERSAL_NOBLE = "$DIR_UNIVERSAL/noble"

    // 其他
    private const val DIR_UNIVERSAL_OTHER = "$DIR_UNIVERSAL/other"

    // 合成
    private const val DIR_COMPOSITE = "composite"

    // 金榜
    private const val DIR_ENTERHOURE = "enterhoure"

    /**
     * This and escapePk sit inside universal/other, so that directory's reported size includes
     * them.
     */
    private const val DIR_UNIVERSAL_MASKED_KING = "$DIR_UNIVERSAL_OTHER/maskedKing"

    private const val DIR_UNIVERSAL_ESCAPE_PK = "$DIR_UNIVERSAL_OTHER/escapePk"


    // 清除旧版本的缓存目录
    init {
        // The cleanup runs on an IO task, not the caller's thread: legacy paths first, then the AR
        // directory. Getters and reportDiskUsage may run before it finishes.
        YYTaskExecutor.postWithType({
            clearLegacyGiftCache()
            clearGiftArCache()
        }, YYTaskExecutor.TaskType.IO)
    }

    /**
     * The flag is written false only after every deletion has been attempted, so a process killed
     * midway repeats the whole cleanup next time. Failed deletions are not detected, so the flag
     * is still cleared after them.
     */
    private fun clearLegacyGiftCache() {
        val KEY_DELETE_DISK_CACHE = "key_clear_disk_cache"
        val delete = CommonPref.getInstance().getBoolean(KEY_DELETE_DISK_CACHE, true)
        MLog.logInfo(TAG, "KEY_DELETE_DISK_CACHE is $delete")
        if (delete) {
            val rootDir = BasicConfig.getInstance().rootDir
            MLog.logInfo(TAG, "deleteCachedDir rootDir:$rootDir")
            // These paths sit directly under the root directory, outside BASE_DIR; delRoot true
            // removes each directory itself too.
            YYDiskUtils.deleteRecursively(File("$rootDir/.atmosphere"), true)
            YYDiskUtils.deleteRecursively(File("$rootDir/pkChannelRes"), true)
            YYDiskUtils.deleteRecursively(File("$rootDir/pkargiftstickers"), true)
            YYDiskUtils.deleteRecursively(File("$rootDir/pulsePkResources"), true)
            YYDiskUtils.deleteRecursively(File("$rootDir/diamond_broadcast_zip"), true)
            YYDiskUtils.deleteRecursively(File("$rootDir/comanimres"), true)
            YYDiskUtils.deleteRecursively(File("$rootDir/play_animation_res"), true)
            YYDiskUtils.deleteRecursively(File("$rootDir/bigGIftEffect"), true)
            YYDiskUtils.deleteRecursively(File("$rootDir/turntable"), true)
            YYDiskUtils.deleteRecursively(File("$rootDir/turntableEffect"), true)

            // DownloadPlugin is also emptied by clearGiftArCache, which has its own flag and so
            // can run on installs where this cleanup already finished.
            YYDiskUtils.deleteRecursively(File("$rootDir/DownloadPlugin"), true)

            YYDiskUtils.deleteRecursively(File("$rootDir/richgroupconfig"), true)
            YYDiskUtils.deleteRecursively(File("$rootDir/giftstickers"), true)
            YYDiskUtils.deleteRecursively(File("$rootDir/config"), true)
            YYDiskUtils.deleteRecursively(File("$rootDir/giftanimation"), true)

            CommonPref.getInstance().putBoolean(KEY_DELETE_DISK_CACHE, false)
        }
    }

    /**
     * Uses a separate key, so this runs once even where the first key is already false.
     */
    private fun clearGiftArCache() {
        val KEY_DELETE_DISK_CACHE_2 = "key_clear_disk_cache_2"
        val delete = CommonPref.getInstance().getBoolean(KEY_DELETE_DISK_CACHE_2, true)
        MLog.logInfo(TAG, "KEY_DELETE_DISK_CACHE_2 is $delete")
        if (delete) {
            val giftArDir = getGiftArDir()
            YYDiskUtils.deleteRecursively(File(giftArDir), true)
            // Unlike clearLegacyGiftCache, the flag is stored before the DownloadPlugin step, so
            // an interruption after this point does not repeat it.
            CommonPref.getInstance().putBoolean(KEY_DELETE_DISK_CACHE_2, false)
            val rootDir = BasicConfig.getInstance().rootDir
            MLog.logInfo(TAG, "deleteCachedDir 22 rootDir:$rootDir")
            // delRoot false keeps the DownloadPlugin directory when it has contents, though an
            // empty one is still removed by deleteRecursively.
            YYDiskUtils.deleteRecursively(File("$rootDir/DownloadPlugin"), false)
        }
    }

    // 删除指定目录
    fun deleteSubDir(name: String) {
        // The name is joined as given. Example: "gift" empties every gift subdirectory but keeps
        // BASE_DIR/gift itself if it had contents.
        val subDirs = "%s/%s".format(BASE_DIR, name)
        YYDiskUtils.deleteRecursively(File(subDirs), false)
    }

    // 礼物ar目录
    fun getGiftArDir(): String {
        // Also used by clearGiftArCache to find the AR cache to delete.
        return "%s/%s".format(BASE_DIR, DIR_GIFT_AR)
    }

    // 频道pk目录
    fun getUniversalChannelPkDir(): String {
        return "%s/%s".format(BASE_DIR, DIR_UNIVERSAL_CHANNELPK)
    }

    // 合成目录
    fun getCompositeDir(): String {
        return "%s/%s".format(BASE_DIR, DIR_COMPOSITE)
    }

    // 自定义目录
    fun getGiftCustomDir(): String {
        return "%s/%s".format(BASE_DIR, DIR_GIFT_CUSTOM)
    }

    // 金榜目录
    fun getEnterHoureDir(): String {
        return "%s/%s".format(BASE_DIR, DIR_ENTERHOURE)
    }

    // escapePk目录
    fun getUniversalEscapePkDir(): String {
        return "$BASE_DIR/$DIR_UNIVERSAL_ESCAPE_PK"
    }

    // 钻石广播目录
    fun getGiftCustomDiamondBroadcastDir(): String {
        return "$BASE_DIR/$DIR_GIFT_CUSTOM_DIAMOND_BROADCAST"
    }

    // 礼物连招
    fun getGiftCustomComicDir(): String {
        return "$BASE_DIR/$DIR_GIFT_CUSTOM_COMIC"
    }

    // 礼物目录
    fun getGiftDir(): String {
        // Its reported size already includes the ar, svga, y2a, mp4, custom and preload
        // directories, so the gift figures overlap and must not be summed.
        return "%s/%s".format(BASE_DIR, DIR_GIFT)
    }

    // 礼物mp4目录
    fun getGiftMp4Dir(): String {
        return "%s/%s".format(BASE_DIR, DIR_GIFT_MP4)
    }

    // maskedKing目录
    fun getUniversalMaskedKingDir(): String {
        return "$BASE_DIR/$DIR_UNIVERSAL_MASKED_KING"
    }

    // 贵族目录
    fun getUniversalNobleDir(): String {
        return "%s/%s".format(BASE_DIR, DIR_UNIVERSAL_NOBLE)
    }

    // 其他目录
    fun getUniversalOtherDir(): String {
        return "%s/%s".format(BASE_DIR, DIR_UNIVERSAL_OTHER)
    }

    // 泡咕pk目录
    fun getUniversalPaokuDir(): String {
        return "%s/%s".format(BASE_DIR, DIR_UNIVERSAL_PAOKU)
    }

    // 预加载目录
    fun getGiftPreloadDir(): String {
        return "%s/%s".format(BASE_DIR, DIR_GIFT_PRELOAD)
    }

    // 礼物svga目录
    fun getGiftSvgaDir(): String {
        return "%s/%s".format(BASE_DIR, DIR_GIFT_SVGA)
    }

    // 双人pk目录
    fun getUniversalTeamPkDir(): String {
        return "%s/%s".format(BASE_DIR, DIR_UNIVERSAL_TEAMPK)
    }

    // universal目录
    fun getUniversalDir(): String {
        // Contains every universal subdirectory, so its reported size overlaps with theirs.
        return "%s/%s".format(BASE_DIR, DIR_UNIVERSAL)
    }

    // 礼物y2a目录
    fun getGiftY2aDir(): String {
        return "%s/%s".format(BASE_DIR, DIR_GIFT_Y2A)
    }

    // 智赏目录
    fun getUniversalZhishangDir(): String {
        return "%s/%s".format(BASE_DIR, DIR_UNIVERSAL_ZHISHANG)
    }

    /**
     * Runs synchronously, one full tree walk per key, so nested trees are walked more than once.
     * Example: a 1.5 MB directory gives "1.5" and a missing one gives "0.0". Read errors also show
     * up as "0.0".
     */
    fun reportDiskUsage(property: Property) {
        property.putString("yingshou_gift", YYDiskUtils.getPathSizeInUnit(getGiftDir(), calInSize = false).toString())
        property.putString("yingshou_gift_ar", YYDiskUtils.getPathSizeInUnit(getGiftArDir(), calInSize = false).toString())
        property.putString("yingshou_gift_svga", YYDiskUtils.getPathSizeInUnit(getGiftSvgaDir(), calInSize = false).toString())

        property.putString("yingshou_gift_y2a", YYDiskUtils.getPathSizeInUnit(getGiftY2aDir(), calInSize = false).toString())

        property.putString("yingshou_gift_mp4", YYDiskUtils.getPathSizeInUnit(getGiftMp4Dir(), calInSize = false).toString())
        property.putString("yingshou_gift_custom", YYDiskUtils.getPathSizeInUnit(getGiftCustomDir(), calInSize = false).toString())
        property.putString("yingshou_giftPreload", YYDiskUtils.getPathSizeInUnit(getGiftPreloadDir(), calInSize = false).toString())

        property.putString("yingshou_universal", YYDiskUtils.getPathSizeInUnit(getUniversalDir(), calInSize = false).toString())

        property.putString("yingshou_universal_happyPk", YYDiskUtils.getPathSizeInUnit(getUniversalChannelPkDir(), calInSize = false).toString())

        property.putString("yingshou_universal_teamPk", YYDiskUtils.getPathSizeInUnit(getUniversalTeamPkDir(), calInSize = false).toString())

        property.putString("yingshou_universal_paokuPk", YYDiskUtils.getPathSizeInUnit(getUniversalPaokuDir(), calInSize = false).toString())

        property.putString("yingshou_universal_zhishang", YYDiskUtils.getPathSizeInUnit(getUniversalZhishangDir(), calInSize = false).toString())

        // The key is spelled "nobe" while the directory is noble; dashboards read this key.
        property.putString("yingshou_universal_nobe", YYDiskUtils.getPathSizeInUnit(getUniversalNobleDir(), calInSize = false).toString())

        // Includes maskedKing and escapePk, which have no keys of their own.
        property.putString("yingshou_universal_other", YYDiskUtils.getPathSizeInUnit(getUniversalOtherDir(), calInSize = false).toString())

        property.putString("yingshou_composite", YYDiskUtils.getPathSizeInUnit(getCompositeDir(), calInSize = false).toString())

        property.putString("yingshou_enterHoure", YYDiskUtils.getPathSizeInUnit(getEnterHoureDir(), calInSize = false).toString())
    }
}
