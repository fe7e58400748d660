/*
 * Describes one bundle as a serializable data class whose fields Gson maps from short JSON keys,
 * and works out which file on disk holds the bundle. The bundle and bundleFilePath getters both
 * prefer a non-empty bundlePath over bundleFile. isValid then checks that this resolved file
 * exists. The mutable fields declared in the body hold hashes and download details.
 */
package com.yy.mobile.reactnative.bundlemanager

import android.text.TextUtils
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.yy.mobile.reactnative.utils.RLog
import java.io.File
import java.io.Serializable

/**
 * Keep stops shrinking from removing or renaming the class. Only the constructor properties take
 * part in equals, hashCode, toString and copy, so two configs with different hashes or paths can
 * still compare equal.
 */
@Keep
data class BundleConfig(
        @SerializedName("bi") val id: Int,
        @SerializedName("bv") val bundleVersion: String = "0.0.0",
        @SerializedName("bn") val name: String = "",
        @SerializedName("bnum") val buildNumber: String = "local",
        @SerializedName("bcs") val components: List<String>,
        @SerializedName("bd") val bundleFileName: String = "",
        @SerializedName("bbdf") val backgroundBundleFile: String = "",
        @SerializedName("bf") val bundleFile: File
) : Serializable {

    @SerializedName("isbiz") // 是否是业务包
    internal var isBiz: Boolean = false

    @SerializedName("cv") // 依赖的基础包的版本
    internal var commonVersion: String = ""

    /**
     * Bundle path; when set, it takes precedence over bundleFile
     */
    @SerializedName("bp")
    var bundlePath: String = ""

    /**
     * bundle校验码
     */
    @SerializedName("bhh")
    var bundleHash: String = ""

    /**
     * bundle Md5校验码
     */
    @SerializedName("behh")
    var bundleMd5: String = ""

    /**
     * bundle背景Md5校验码
     */
    @SerializedName("bbehh")
    var bgBundleMd5: String = ""

    /**
     * Has no SerializedName, so Gson maps it under its own field name.
     */
    internal var backgroundBundleFileName = ""

    /**
     * These download details are visible only inside the module and start at zero or empty.
     */
    internal var downFileSize = 0.0
    internal var downloadErrorCode = 0
    internal var downloadHttpErrorCode = ""

    /**
     * For example, an empty bundlePath returns bundleFile, while a bundlePath of "/data/a.bundle"
     * returns File("/data/a.bundle").
     */
    val bundle: File
        get() = if (!TextUtils.isEmpty(bundlePath)) File(bundlePath) else bundleFile

    val bundleFilePath: String
        get() = if (!TextUtils.isEmpty(bundlePath)) bundlePath else bundleFile.absolutePath

    /**
     * Any Throwable raised while resolving or checking the file is logged and turned into false,
     * so callers get only a yes or no.
     */
    fun isValid() = try {
        if (bundle.exists()) true else {
            RLog.error("YYRn-BundleConfig", "isValid bundle not found: ${bundle.absolutePath}")
            false
        }
    } catch (t: Throwable) {
        RLog.logThrowable("YYRn-BundleConfig", "isValid error", t)
        false
    }
}
