/*
 * Builds the task-list and task-status endpoint URLs with the same precedence in both methods. A
 * non-empty connectServiceHost wins, then the fixed test host when isTestEnv is true, and
 * otherwise the host that DomainUtils returns for the app context.
 */
package com.cyvonor.feedback.report

import android.text.TextUtils
import tv.athena.feedback.hide.logupload.DomainUtils
import tv.athena.util.RuntimeInfo

object UrlProvider {
    /**
     * 获取服务端
     * @param isTestEnv           是否是测试环境
     * @param connectServiceHost  从服务器下载的服务域名
     */
    fun getMyLogTaskUrl(isTestEnv: Boolean, connectServiceHost: String?): String {
        return when {
            !TextUtils.isEmpty(connectServiceHost) -> {
                String.format("https://%s/task/getMyLogTasks", connectServiceHost)
            }
            isTestEnv -> {
                "https://feedback-test.example/task/getMyLogTasks"
            }
            else -> {
                // The production host is looked up from RuntimeInfo's app context on every call
                // rather than cached.
                String.format("https://%s/task/getMyLogTasks", DomainUtils.getValueByPackage(RuntimeInfo.getAppContext()))
            }
        }
    }

    /**
     * Uses the same branch order as getMyLogTaskUrl and differs only in the path
     * setMyLogTaskStatus.
     */
    fun getSetMyLogTaskStatusUrl(isTestEnv: Boolean, connectServiceHost: String?): String {
        return when {
            !TextUtils.isEmpty(connectServiceHost) -> {
                String.format("https://%s/task/setMyLogTaskStatus", connectServiceHost)
            }
            isTestEnv -> {
                "https://feedback-test.example/task/setMyLogTaskStatus"
            }
            else -> {
                String.format("https://%s/task/setMyLogTaskStatus", DomainUtils.getValueByPackage(RuntimeInfo.getAppContext()))
            }
        }
    }
}
