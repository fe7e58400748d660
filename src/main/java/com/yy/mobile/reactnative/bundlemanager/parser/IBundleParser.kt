/*
 * Declares suspending ways to turn input of type T into a BundleConfig, or null. The variants
 * differ in which retry, sync, forceUpdate and context parameters they take. Where defaults are
 * given, sync is true, forceUpdate false and context empty.
 */
package com.yy.mobile.reactnative.bundlemanager.parser

import com.yy.mobile.reactnative.bundlemanager.BundleConfig

interface IBundleParser<T> {

    suspend fun parseCommon(data: T, sync: Boolean = true): BundleConfig?

    suspend fun parseBizForced(data: T, sync: Boolean = true, forceUpdate: Boolean = false): BundleConfig?

    suspend fun parseBiz(data: T, retry: Int, sync: Boolean = true): BundleConfig?

    suspend fun parseBizRetry(data: T, retry: Int, sync: Boolean = true, forceUpdate: Boolean = false): BundleConfig?

    suspend fun parseBizContext(data: T, retry: Int, sync: Boolean = true, forceUpdate: Boolean = false, context: String = ""): BundleConfig?

    suspend fun parseDefault(data: T, sync: Boolean = true): BundleConfig?

    suspend fun parseBizSync(data: T, sync: Boolean = true): BundleConfig?
}
