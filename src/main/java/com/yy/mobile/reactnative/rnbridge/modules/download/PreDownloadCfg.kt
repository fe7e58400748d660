/*
 * Describes one preset resource, matched to tasks by exact URL.
 */
package com.yy.mobile.reactnative.rnbridge.modules.download

import androidx.annotation.Keep

@Keep
data class PreDownloadCfg(
    // 下载 url
    val url: String,
    // 子目录
    val subpath: String?,
    // 优先级
    val priority: Int,
    // 是否需要解压
    val needZip: Boolean,
) {
    /**
     * Supplies empty and zero defaults, so the class can be built without arguments.
     */
    constructor() : this("", "", 0, false)

    override fun toString(): String {
        return "PreDownloadCfg{url: $url, subpath: $subpath, priority: $priority, needZip: $needZip}"
    }
}
