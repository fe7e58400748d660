package com.duowan.appupdatelib.builder

import android.content.Context

import com.duowan.appupdatelib.UpdateHelper
import com.duowan.appupdatelib.UpdateManager
import com.duowan.appupdatelib.defaultimp.DefaultCheckListener
import com.duowan.appupdatelib.defaultimp.DefaultDownloadListener
import com.duowan.appupdatelib.defaultimp.DefaultNetworkService
import com.duowan.appupdatelib.defaultimp.DefaultUpdateDialog
import com.duowan.appupdatelib.listener.ICheckListener
import com.duowan.appupdatelib.listener.IFileDownloadListener
import com.duowan.appupdatelib.listener.INetWorkService
import com.duowan.appupdatelib.listener.IUpdateDialog

/**
 * 更新初始化参数，默认值取自 UpdateManager
 */
class UpdateInitBuilder(var context: Context) {
    /**
     * These initial empty values are replaced by init before any caller can see the builder.
     */
    var appId = ""
    var appVersion = ""
    var hdid = ""
    var yyNo = ""
    var channel = ""
    var ispType = ""
    var netType = ""
    var osVersion = ""//系统版本
    var uid = ""
    var appCode = ""//app versionCode
    var appName = ""//app名字
    var appKey = ""//ext
    var downloadDir = ""
        /**
         * Private setter: outside code changes downloadDir only through setDownloadDir.
         */
        private set
    var downloadListener: IFileDownloadListener = DefaultDownloadListener()
    var isWifiOnly = false
    var isAutoInstall = false //是否自动安装
    /**
     * withNetworkService ignores its argument, so this default is replaced only by assigning the
     * property directly.
     */
    var networkService: INetWorkService = DefaultNetworkService()
    var updateDialog: IUpdateDialog = DefaultUpdateDialog()
        /**
         * Replaceable from outside only through setUpdateDialog.
         */
        private set
    var checkListener: ICheckListener = DefaultCheckListener()

    /**
     * Runs after the property initializers above, so it overwrites their defaults; UpdateManager
     * is read once here, so later changes to UpdateManager do not reach an existing builder. The
     * mapping is not name-for-name: appVersion takes sourceVersion, appCode takes code, appName
     * takes flavor and appKey takes extraJson.
     */
    init {
        downloadDir = UpdateManager.getDir()
        appId = UpdateManager.appId
        appVersion = UpdateManager.sourceVersion
        hdid = UpdateManager.hdId
        yyNo = UpdateManager.yyNo
        uid = UpdateManager.uid
        isWifiOnly = UpdateManager.isWifiOnly
        channel = UpdateManager.channel
        ispType = UpdateManager.ispType
        netType = UpdateManager.netType
        osVersion = UpdateManager.osVersion
        appCode = UpdateManager.code
        isAutoInstall = UpdateManager.isAutoInstall
        appName = UpdateManager.flavor
        appKey = UpdateManager.extraJson
    }

    fun build(): UpdateHelper {
        return UpdateHelper(this)
    }

    /**
     * Returns Unit, unlike the other setters, so it cannot sit inside a call chain.
     */
    fun updateAutoInstall(isAutoInstall: Boolean) {
        this.isAutoInstall = isAutoInstall
    }

    /**
     * Overrides the directory taken from UpdateManager.getDir() in init.
     */
    fun setDownloadDir(downloadDir: String): UpdateInitBuilder {
        this.downloadDir = downloadDir
        return this
    }

    fun withAppId(appId: String): UpdateInitBuilder {
        this.appId = appId
        return this
    }
    fun withAppCode(appCode: String): UpdateInitBuilder {
        this.appCode = appCode
        return this
    }
    /*
    * 渠道名字
    * */
    fun withChannel(channel: String): UpdateInitBuilder {
        this.channel = channel
        return this
    }

    fun withCheckListener(checkListener: ICheckListener): UpdateInitBuilder {
        this.checkListener = checkListener
        return this
    }


    fun setFileDownloadListener(downloaderListener: IFileDownloadListener): UpdateInitBuilder {
        this.downloadListener = downloaderListener
        return this
    }

    /*
   * hdid号
   * */
    fun withHdid(hdid: String): UpdateInitBuilder {
        this.hdid = hdid
        return this
    }
    /*
  * 是否特定网络下载
  * */

    fun withWifiOnly(isWifiOnly: Boolean): UpdateInitBuilder {
        this.isWifiOnly = isWifiOnly
        return this
    }
    /*
  * 是哪一个网络运营商
  * 对于Android MobileNetworkOperator [含义]:当前使用的网络运营商名称和编号
  *  46000、46002、46007、移动的
  *  46001 、46006 联通的
  *  46003、46005 电信的
  * */

    fun withIspType(ispType: String): UpdateInitBuilder {
        this.ispType = ispType
        return this
    }


    /*
  * 网络类型
  * */
    fun withNetType(netType: String): UpdateInitBuilder {
        this.netType = netType
        return this
    }
    /*
* 已废弃，传入的 NetworkService 不会被使用
* */
    @Deprecated(message = "废弃，不要自己实现networkService")
    fun withNetworkService(networkService: INetWorkService): UpdateInitBuilder {
        // Returns the builder unchanged; networkService keeps its current value.
        return this
    }

    /*
   * 系统版本号
   * */

    fun withOsVersion(osVersion: String): UpdateInitBuilder {
        this.osVersion = osVersion
        return this
    }

    fun withUid(uid: String): UpdateInitBuilder {
        this.uid = uid
        return this
    }

    /*
* 通过此方法替换更新dialog
* */

    fun setUpdateDialog(updateDialog: IUpdateDialog): UpdateInitBuilder {
        this.updateDialog = updateDialog
        return this
    }

    fun withYyNo(yyno: String): UpdateInitBuilder {
        // Stores the value as yyNo, replacing the UpdateManager.yyNo copied in init.
        this.yyNo = yyno
        return this

    }
}
