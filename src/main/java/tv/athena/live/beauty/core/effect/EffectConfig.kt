/*
 * Builds file-system paths for effect resources and checks whether an effect is cached. Every path
 * starts from getEffectBaseDir. Typed paths add an EffectCacheType directory, legacy ones leave it
 * out, and skin-only ones use SKIN_CACHE_DIR. File names join id, name and md5 with underscores,
 * and zip names add .zip. Default effect paths sit instead under the sentinel cache dir and are
 * null when that dir is unknown.
 */
package tv.athena.live.beauty.core.effect

import java.io.File
import tv.athena.live.beauty.core.R
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.utils.EffectUtils
import tv.athena.live.beauty.utils.getOutEffectCacheRootDirPath
import tv.athena.live.beauty.utils.getOutSentinelEffectCacheDirPath
import tv.athena.live.beauty.utils.safeContextWrapper

/**
 * Used as the effect id for the local md5 files, so those files live under a directory named
 * -10086.
 */
const val DEFAULT_EFFECT_ID = -10086

const val LOCAL_MD5_NAME = "local_md5"

const val OLD_LOCAL_MD5_NAME = "old_local_md5"

const val SKIN_FILTER_ZIP_PATH = "effect/beauty_skin_filter.zip"

const val PARTIAL_HIGHLIGHT_ZIP_PATH = "effect/partially_highlight.zip"

const val DEFAULT_FACE_ZIP_PATH = "effect/deafault_face.zip"

const val DEFAULT_FACE_WHITE_ZIP_PATH = "effect/deafault_face_white.zip"

/**
 * Computed once, when this file's top-level values are first initialized, so later changes to the
 * base dir are not picked up; the value already ends with a separator.
 */
private val SKIN_CACHE_DIR = "${getEffectBaseDir()}${File.separator}${EffectCacheType.Skin.cacheDirName}${File.separator}"

@Deprecated("Use CATEGORIZE_FACE_LOCAL_EFFECT_PATH")
fun clearFaceLocalEffectPath() {

}

@Deprecated("Use CATEGORIZE_FACE_WHITE_LOCAL_EFFECT_PATH")
fun clearFaceWhiteLocalEffectPath() {

}

@Deprecated("Use a method with the same name with the effectCacheType parameter")
fun getLegacyEffectZipPath(effectId: String, name: String, md5: String): String {
    // The legacy layout leaves out the cache-type directory: base/effectId/effectId_name_md5.zip.
    return "${getLegacyEffectDir(effectId)}${File.separator}${buildEffectZipName(effectId, name, md5)}"
}

fun getEffectZipPathByType(effectCacheType: EffectCacheType, effectId: String, name: String, md5: String): String {
    // Example: Shape type, id 12, name glow and md5 ab give base/<Shape dir>/12/12_glow_ab.zip.
    return "${getEffectDir(effectCacheType, effectId)}${File.separator}${buildEffectZipName(effectId, name, md5)}"
}

fun getLocalMd5FilePath(): String {
    // Reuses the effect-file layout with the dir name in the name slot and LOCAL_MD5_NAME in the
    // md5 slot, giving base/-10086/-10086_<dirName>_local_md5.
    return getLegacyEffectFilePath(DEFAULT_EFFECT_ID.toString(), getEffectDirName(), LOCAL_MD5_NAME)
}

fun getLocalMd5Path(): String {
    // The typed counterpart of getLocalMd5FilePath, placed under the Shape cache directory.
    return getEffectFilePath(EffectCacheType.Shape, DEFAULT_EFFECT_ID.toString(), getEffectDirName(), LOCAL_MD5_NAME)
}

fun getOldLocalMd5FilePath(): String {
    return getLegacyEffectFilePath(DEFAULT_EFFECT_ID.toString(), getEffectDirName(), OLD_LOCAL_MD5_NAME)
}

fun getOldLocalMd5Path(): String {
    return getEffectFilePath(EffectCacheType.Shape, DEFAULT_EFFECT_ID.toString(), getEffectDirName(), OLD_LOCAL_MD5_NAME)
}

/**
 * Read from a string resource through safeContextWrapper, so it needs that context to be
 * available.
 */
fun getEffectDirName(): String = safeContextWrapper.getString(R.string.beauty_effect_dir_name)

@Deprecated("Use a method with the same name with the effectCacheType parameter")
fun getLegacyEffectDir(effectId: String): String {
    return "${getEffectBaseDir()}${File.separator}$effectId"
}

fun getEffectDir(effectCacheType: EffectCacheType, effectId: String): String {
    return "${getEffectBaseDir()}${File.separator}${effectCacheType.cacheDirName}${File.separator}$effectId"
}

@Deprecated("Use a method with the same name with the effectCacheType parameter")
fun getLegacyEffectFilePath(effectId: String, name: String, md5: String): String {
    return "${getLegacyEffectDir(effectId)}${File.separator}${buildEffectFileName(effectId, name, md5)}"
}

fun getEffectFilePath(effectCacheType: EffectCacheType, effectId: String, name: String, md5: String): String {
    return "${getEffectDir(effectCacheType, effectId)}${File.separator}${buildEffectFileName(effectId, name, md5)}"
}

fun buildEffectFileName(effectId: String, name: String, md5: String): String {
    return "${effectId}_${name}_${md5}"
}

fun buildEffectZipName(effectId: String, name: String, md5: String): String {
    return "${buildEffectFileName(effectId, name, md5)}.zip"
}

/**
 * Unlike getEffectZipPathByType, this always builds under the skin cache directory, whatever the
 * effect's type.
 */
fun getEffectZipPath(effectId: String, name: String, md5: String): String {
    return "${getEffectIdDir(effectId)}${File.separator}${buildEffectZipName(effectId, name, md5)}"
}

@Deprecated("Use a method with the same name with the effectCacheType parameter")
fun isEffectCached(effectId: String, name: String, md5: String): Boolean {
    // Checks only the legacy untyped path, so an effect stored under a cache-type directory is not
    // found here.
    return EffectUtils.isResDirValid(getLegacyEffectFilePath(effectId, name, md5))
}

fun isEffectCachedByType(effectCacheType: EffectCacheType, effectId: String, name: String, md5: String): Boolean {
    return EffectUtils.isResDirValid(getEffectFilePath(effectCacheType, effectId, name, md5))
}

fun getDefaultEffectPath(type: String): String? {
    // Null when the sentinel cache dir is unknown, and that null passes through every
    // default-effect getter below.
    val secretDir = getOutSentinelEffectCacheDirPath()
    return secretDir?.let { "$it${File.separator}$type" }
}

fun getBeautySkinFilterPath(): String? {
    return getDefaultEffectPath("beauty_skin_filter")
}

fun getPartiallyHighlightPath(): String? {
    return getDefaultEffectPath("partially_highlight")
}

fun getDefaultFacePath(): String? {
    return getDefaultEffectPath("deafault_face")
}

fun getDefaultFaceWhitePath(): String? {
    return getDefaultEffectPath("deafault_face_white")
}

fun getEffectBaseDir(): String {
    // A null or empty external root falls back to <context root>/Effect.
    return getOutEffectCacheRootDirPath()
        ?.takeIf { it.isNotEmpty() }
        ?: "${safeContextWrapper.getRootDir().path}${File.separator}Effect"
}

fun getSkinCacheDir(): String {
    return SKIN_CACHE_DIR
}

/**
 * Ignores EffectCacheType and always builds under SKIN_CACHE_DIR.
 */
fun getEffectIdDir(effectId: String): String {
    return "$SKIN_CACHE_DIR${File.separator}$effectId"
}

fun getEffectDirFilePath(effectId: String, name: String, md5: String): String {
    return "${getEffectIdDir(effectId)}${File.separator}${buildEffectFileName(effectId, name, md5)}"
}
