package tv.athena.feedback.hide.logupload.filter

/**
 * What a log file's name tells: "pid_42__date_2024_01_02_03_04__proc_com-a-b.log". A name without
 * pid and date is not valid and is judged by nothing else.
 */
internal class FileData {
    var pid: String = ""
    var createTime: Long = 0L
    var packageName: String = ""
    var isGeneral: Boolean = true

    val isValid: Boolean
        get() = pid.isNotEmpty() && createTime > 0
}
