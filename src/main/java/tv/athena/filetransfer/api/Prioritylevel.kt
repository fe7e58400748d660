/*
 * Exposes request priority values through getters: default 0, medium 1 and high 2, the default
 * being DownloadInfo's and UploadInfo's.
 */
package tv.athena.filetransfer.api

object Prioritylevel {
    private val defaultLevel = 0
    private var mediumLevel = 1
    private var highLevel = 2

    fun getHighPriority(): Int {
        return highLevel
    }

    fun getMediumPriority(): Int {
        return mediumLevel
    }

    fun getDefaultPriority(): Int {
        return defaultLevel
    }
}
