/*
 * Makes sure the green-matting backup background image exists under the effect base directory.
 * copyBackupBgResIfNeeded copies the bundled asset there only when the file is missing, so
 * repeated calls cost just one existence check.
 */
package tv.athena.live.beauty.component.matting.utils

import java.io.File

import tv.athena.live.beauty.utils.VideoEffectFileUtil
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.beautyInjectContext

object GreenMattingBackupBgResUtil {

    fun isBackupFileExists(): Boolean {
        return File(getBackupFilePath()).exists()
    }

    fun copyBackupBgResIfNeeded() {
        if (isBackupFileExists()) {
            LogWrapper.info(TAG, "copyAssetResIfNeed already exist,ignore")
            return
        }
        LogWrapper.info(TAG, "copyAssetResIfNeed and copyAssetFile")
        VideoEffectFileUtil.copyAssetFile(beautyInjectContext, backupDir, FILE_NAME)
    }

    fun getBackupFilePath(): String {
        // backupDir already ends with the file separator, so plain concatenation gives a valid
        // full path.
        return "${backupDir}${FILE_NAME}"
    }
}
