/*
 * Single listener method for bundle loading stages: stage and session are required, result
 * defaults to true, and every other detail defaults to null.
 */
package com.yy.mobile.reactnative.bundlemanager.parser

import com.yy.mobile.reactnative.manager.request.data.PackAlgorithm
import java.io.File

/**
 * Bundle加载阶段回调
 */
interface BundleLoadStageCb {

    fun invoke(
        stage: BundleLoadStage,
        result: Boolean = true,
        loadSession: String,
        bundleId: String? = null,
        bundleName: String? = null,
        moduleName: String? = null,
        originFile: File? = null,
        packAlgorithm: PackAlgorithm? = null,
        throwable: Throwable? = null,
    )
}
