/*
 * Holds one log-upload task's fields and offers two derived views: fileUrls as a list, and whether
 * taskStatus allows uploading.
 */
package com.cyvonor.feedback.report

/**
 * 日志上报任务
 */
class ReportTask {
    var taskId: Long = 0                    //task id
    var uid: Long = 0
    var appId: String = ""
    var taskName: String = ""
    var logTimeStart: Long = 0              //请求上报的日志的开始时间
    var logTimeEnd: Long = 0              //请求上报的日志的结束时间
    var taskStatus: Int = 0                 //上报状态
    var triggerTime: Long = 0               //触发时间
    var validTimeStart: Long = 0          //task有效时间段开始时间
    var validTimeEnd: Long = 0            //task有效时间段结束时间
    var hdid: String = ""
    var fileUrls: String = ""               //文件url，多个url时以逗号分隔

    val filePathList: MutableList<String>
        get() {
            val result = mutableListOf<String>()
            // Empty or whitespace-only fileUrls yield a new empty list. Otherwise the untrimmed
            // string is split, so "a.log, b.log" gives "a.log" and " b.log", and a trailing comma
            // adds an empty entry.
            if (fileUrls.isNotEmpty()) {
                val trimmed = fileUrls.trim()
                if (trimmed.isNotEmpty()) {
                    return fileUrls.split(",").toMutableList()
                }
            }
            return result
        }

    /**
     * 是否可以开始上报了，这里用1、2、4、5四种状态来做判断
     */
    val isReadyToReport: Boolean
        get() {
            // Statuses 1, 2, 4 and 5 are ready; the default 0, 3 and any other value are not.
            return when (taskStatus) {
                1 -> true
                2 -> true
                4 -> true
                5 -> true
                else -> false
            }
        }
}
