package com.duowan.appupdatelib.bean

import android.text.TextUtils
import com.duowan.appupdatelib.listener.INetWorkService
import com.duowan.appupdatelib.logs.Logger
import java.io.File

/**
 * 服务器返回的文件更新数据集合
 */
class UpdateEntity {

    /**
     * Hosts are joined to the relative path with no separator added, so the path must supply its
     * own leading slash.
     */
    var cdnList: List<String>? = null

    var ruleId: Int = 0
    /**
     * 布尔值，是否强制更新
     */
    var isForce: Boolean = false

    var deltaUrl: String = ""

    var apkUrl: String? = null

    /**
     * md5值
     */
    var md5: String? = null
    var diffUrl: String? = null//差分包相对路径

    var description: String = "" //描述，更新提示信息
    var releaseNote: String = "" //更新日志
    var sourceVer: String = ""
    /**
     * 服务器下发的文件版本
     */
    var targetVer: String? = null //目标版本

    var urlMode: Int = 0 //配置地址方式：0表示malUrl，1表示 serverUrl
    var backupUrl: String? = null //backupUrl下载地址+目标版本号

    private var configPath: String? = null //配置文件相对路径
    var sourceUrl: String = "" //源版本

    var networkService: INetWorkService? = null

    var progress: Int = 0 //下载进度
    /**
     * 是否静默下载，设置了的话，可以不用显示出来
     */
    var isSilentDownload: Boolean = false


    /**
     * 返回下载后的文件名字
     */
    val downloadFileName: String
        get() {
            if (urlMode == 0) {
                return extractFileName(apkUrl)
            } else if (urlMode == 1) {
                return diffFileName
            }
            return ""
        }

    /**
     * 返回差分包的文件名字
     */
    val diffFileName: String
        get() {
            return extractFileName(diffUrl)
        }

    /**
     * 解析文件名字
     * @param url 绝对路径
     * *
     * @return 文件名字
     */
    fun extractFileName(url: String?): String {
        var fileName = ""
        // Null, empty or separator-free input yields "", e.g. "app.apk" gives "" while
        // "/pkg/app.apk" gives "app.apk"; a trailing separator also gives "".
        if (url != null && !TextUtils.isEmpty(url)) {
            val index = url.lastIndexOf(File.separatorChar)
            if (index != -1) {
                fileName = url.substring(index + 1)
            }
        }
        Logger.i(TAG, "filename = " + fileName)
        return fileName
    }

    // 注意：判断的是差分包路径，拼接的也是差分包路径
    private fun buildUrl(whichServer: Int): String? {
        val server = getServer(whichServer)
        if (!TextUtils.isEmpty(diffUrl)) {
            return "https://" + server + diffUrl
        }
        return null
    }

    override fun toString(): String {
        return "UpdateEntity(cdnList=$cdnList, ruleId=$ruleId, " +
                "md5=$md5, targetVer=$targetVer, apkUrl=$apkUrl, isSilentDownload=$isSilentDownload, " +
                "isForce=$isForce, description='$description', networkService=$networkService, configPath=$configPath)"
    }

    /**
     * 需要下载的 apk 相对路径
     */
    /**
     * 配置文件相对路径
     */
    fun setConfigPath(configPath: String) {
        this.configPath = configPath
    }

    /**
     * 获取分配的cdn，超出范围时取第0个
     */
    fun getServer(which: Int): String? {
        // With cdnList ["a.com", "b.com"], which 1 gives "b.com" and which 5 falls back to
        // "a.com"; a null or empty list gives null.
        if (cdnList != null && !cdnList!!.isEmpty()) {
            if (cdnList!!.size > which) {
                return cdnList!![which]
            }
            return cdnList!![0]
        }
        return null
    }

    /**
     * 获取下载的地址
     * @param whichServer 第几个cdn，从0开始
     */
    fun getDownloadUrl(whichServer: Int): String? {
        val server = getServer(whichServer)
        // Any urlMode other than 0 or 1 yields null, matching the empty name from
        // downloadFileName.
        if (urlMode == 0) {
            if (!TextUtils.isEmpty(apkUrl)) {
                return "https://" + server + apkUrl
            }
            return null
        } else if (urlMode == 1) {
            // This branch depends on diffUrl being set, and the result is built from
            // diffUrl.
            return buildUrl(whichServer)
        }
        return null
    }

    /**
     * configPath can only be set through setConfigPath, so until that is called this returns null.
     */
    fun getConfigUrl(whichServer: Int): String? {
        val server = getServer(whichServer)
        if (!TextUtils.isEmpty(configPath)) {
            return "https://" + server + configPath
        }
        return null
    }

    /**
     * deltaUrl defaults to "", so this name is "" until deltaUrl is assigned.
     */
    val deltaFileName: String
        get() = extractFileName(deltaUrl)

    val apkFileName: String
        get() = extractFileName(apkUrl)


    companion object {

        const val TAG = "UpdateEntity"
    }
}
