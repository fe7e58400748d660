package com.duowan.appupdatelib.listener

import com.duowan.appupdatelib.bean.UpdateEntity
import java.io.File

/**
 * What the user is shown along an update run. The app replaces it through
 * UpdateInitBuilder.setUpdateDialog.
 */
interface IUpdateDialog {
    /** A new version found by a check the user asked for. */
    fun showUpdateDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper)

    /** A new version found by an automatic check. */
    fun showForceUpdateDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper)

    fun showNoUpdateDialog(updateHelper: IUpdateHelper)

    fun showMessage(msg: String)

    /** A forced update: the download starts at once. */
    fun showInstallDialog(updateInfo: UpdateEntity, updateHelper: IUpdateHelper)

    fun dismissDialog(updateHelper: IUpdateHelper) {}

    /** The package was downloaded before; [result] tells whether its hash matches. */
    fun fileExsitsPrompt(updateInfo: UpdateEntity, file: File, result: Boolean) {}

    fun showDownloadComplete(updateEntity: UpdateEntity, file: File, needCheckSignature: Boolean) {}

    fun showDownloadingToast(updateProxy: IUpdateHelper) {}
}
