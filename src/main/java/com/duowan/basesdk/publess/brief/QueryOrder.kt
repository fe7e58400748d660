/*
 * Builds and parses string keys that address collection elements by position, in two forms,
 * QArrayIndex(n) and QArrayIndexSafely(n), and joins multi-level keys with "#>". The Int
 * extensions and formatIndex produce keys. Util's String extensions turn a key back into its
 * index, or test whether a string has either form. Parsing matches the whole string against digits
 * only, so a key with a sign, spaces or extra text is rejected.
 */
package com.duowan.basesdk.publess.brief

import android.annotation.SuppressLint

/**
 * 查询顺序检索表达式
 *
 * 用于一些数组数据的取值
 *
 */
object QueryOrder {

    /**
     * QueryOrder 格式：
     *  1. QArrayIndex(0)           [ 使用 0 访问集合 ]
     *  2. QArrayIndex(1)           [ 使用 1 访问集合 ]
     *  3. QArrayIndex(3)           [ 使用 3 访问集合 ]
     *  4. QArrayIndex(5)           [ 使用 5 访问集合 ]
     *  5. #>
     *  6. QArrayIndexSafely(0)     [ 或者这样 ]
     */

    const val KEY_SEPARATOR = "#>"


    /**
     * 集合索引 key 格式化
     */
    private const val INDEX_FORMAT = "QArrayIndex(%d)"


    /**
     * 集合索引 key 正则匹配模式
     */
    private const val INDEX_PATTERN = "^QArrayIndex\\(([0-9]+)\\)$"

    /**
     * 安全的集合索引 key 格式化
     */
    private const val SAFE_INDEX_FORMAT = "QArrayIndexSafely(%d)"

    /**
     * 安全的集合索引 key 正则匹配模式
     */
    private const val SAFE_INDEX_PATTERN = "^QArrayIndexSafely\\(([0-9]+)\\)$"

    /**
     * 合并多级取值 key
     */
    fun joinKeys(vararg keys: String): String = keys.joinToString(separator = KEY_SEPARATOR)

    /**
     * 格式化得到 [INDEX_FORMAT] 集合检索表达式
     */
    fun Int.toIndexKey(): String = formatIndex(this)

    /**
     * 格式化得到 [SAFE_INDEX_FORMAT] 集合检索表达式
     */
    fun Int.toSafeIndexKey(): String = formatIndex(this, true)

    /**
     * With isSafe false (the default), 3 becomes "QArrayIndex(3)"; with true,
     * "QArrayIndexSafely(3)". A negative index gives "QArrayIndex(-1)", which neither pattern
     * matches, so it cannot be parsed back.
     */
    fun formatIndex(
        index: Int,
        isSafe: Boolean = false
    ): String = if (isSafe) SAFE_INDEX_FORMAT.format(index) else INDEX_FORMAT.format(index)


    /**
     * [QueryOrder] 相关工具类
     */
    object Util {

        @SuppressLint("AvoidUsageApiCheck")
        private fun parseWithPattern(pattern: String, express: String): Int {
            // Group 1 is the digit run, so "QArrayIndex(12)" yields 12. A non-matching string
            // throws BriefException, while a digit run too large for Int makes toInt throw
            // NumberFormatException instead.
            return Regex(pattern).matchEntire(express)?.groupValues?.get(1)?.toInt()
                ?: throw BriefException("the entire input matches can not get")
        }

        private fun matchesIndexQuery(query: String, isSafe: Boolean? = null): Boolean {
            // Null accepts either form, and true or false restricts the check to one form; matches
            // requires the whole string to match.
            return when (isSafe) {
                true -> query.matches(SAFE_INDEX_PATTERN.toRegex())
                false -> query.matches(INDEX_PATTERN.toRegex())
                else -> query.matches(INDEX_PATTERN.toRegex()) || query.matches(
                    SAFE_INDEX_PATTERN.toRegex()
                )
            }
        }

        /**
         * 解析 [QueryOrder] 检索表达式，只有当检索表达式满足 [INDEX_PATTERN] 时，才能得到结果
         *
         *
         */
        fun String.parseIndex(): Int {
            // A "QArrayIndexSafely(0)" key throws here; that form needs parseSafeIndex.
            return parseWithPattern(INDEX_PATTERN, this)
        }

        /**
         * 安全解析 [QueryOrder] 检索表达式，只有当检索表达式满足 [SAFE_INDEX_PATTERN] 时，才能得到结果
         *
         *
         */
        fun String.parseSafeIndex(): Int {
            return parseWithPattern(SAFE_INDEX_PATTERN, this)
        }

        /**
         * 检索表达式是否合法
         */
        fun String.isValidIndex(isSafe: Boolean? = null): Boolean {
            // Returns false instead of throwing, so it can guard parseIndex or parseSafeIndex.
            return matchesIndexQuery(this, isSafe)
        }

    }
}
