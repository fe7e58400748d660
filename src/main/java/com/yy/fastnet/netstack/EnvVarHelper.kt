/*
 * Turns a comma-separated list of wildcard domains into compiled regular expressions, one per
 * entry, for matching host names.
 */
package com.yy.fastnet.netstack

import java.util.concurrent.CopyOnWriteArrayList
import java.util.regex.Pattern

import tv.athena.klog.api.KLog

internal object EnvVarHelper {

    private const val TAG = "EnvVarHelper"
    private const val mStarReplacePatternsSources = "\\*+"

    /**
     * 输入：逗号分隔的带*号的域名列表
     * 输出：每个域名对应的正则（"." 转义，连续的 * 替换为 ".*"）
     */
    fun convertStarToPattern(domains: String): MutableList<Pattern> {
        val starReplacePatterns: MutableList<Pattern> = CopyOnWriteArrayList()

        //将带*号的域名正则化
        val starPattern = Pattern.compile(mStarReplacePatternsSources)
        // Dots are escaped before the stars are replaced, so the dot inside each inserted ".*"
        // stays a wildcard; for example "*.example.com" becomes ".*\.example\.com".
        for (domain in domains.split(',')) {
            val matchPattern = starPattern.matcher(domain.replace(".", "\\."))
                .replaceAll(".*")
            val realPatternString = matchPattern.trim()
            KLog.debug(TAG, "convertStarToPattern output: $realPatternString")
            // An entry that fails to compile is skipped, so the result may hold fewer patterns
            // than there are entries.
            runCatching {
                starReplacePatterns.add(Pattern.compile(realPatternString))
            }
        }
        return starReplacePatterns
    }
}
