/*
 * Plain holder that UpdateHelper.buildRequestEntity fills field by field; every field starts empty
 * or 0 until set.
 */
package com.duowan.appupdatelib.bean

/**
 * The parameters of an update-server request (check4update, forcedUpdateCheck, checkMarketPopup).
 */
class RequestEntity {
    var appId: String = ""
    var appKey: String = ""
    var sourceVersion: String = ""
    /**
     * Check type from UpdateHelper.checkUpdate: 1 for a check the user asked for, 0 for an
     * automatic one.
     */
    var manual: Int = 0
    var uid: String = ""
    var hdId: String = ""
    var yyNo: String = ""
    var channel: String = ""
    var ispType: String = ""
    var netType: String = ""
    var osVersion: String = ""
    var country: String = ""
    var flavor: String = ""
    var extraJson: String = ""
}
