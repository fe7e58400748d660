/*
 * Gives each executor a name, used as its log tag and in task.extras.
 */
package com.yy.mobile.reactnative.rnbridge.modules.download

/**
 * 添加执行器名称，方便调试日志
 */
abstract class NameTaskExecutor : TaskExecutor {

    abstract val executorName: String
}
