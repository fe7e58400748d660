/*
 * Builds File paths for React Native bundle storage under the root directory taken from
 * YYReactInstanceManager. Bundle directories sit at root/<id> or root/<id>biz, diff directories at
 * root/<id>diff or root/<id>diffBiz, and each version is a subdirectory named by the version
 * string. The get helpers start from the manager's root, while the resolve helpers take an
 * explicit root. Nothing is created on disk.
 */
package com.yy.mobile.reactnative.bundlemanager

import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import java.io.File

object YYRnBundleFileUtil {

    /**
     * 获取Bundle 的存放位置，格式为: rootDir/bundleId
     */
    fun getBundleDir(bundleId: Int, isBiz: Boolean = false): File? {
        // Null whenever YYReactInstanceManager.getRnRootDir() is null, as for every get* helper.
        return getRootDir()?.let { resolveBundleDir(it, bundleId, isBiz) }
    }

    /**
     * For example, bundleId 5 gives rootDir/5biz for biz bundles and rootDir/5 otherwise.
     */
    fun resolveBundleDir(rootDir: File, bundleId: Int, isBiz: Boolean = false): File {
        return if (isBiz) {
            File(rootDir, "${bundleId}biz")
        } else {
            File(rootDir, bundleId.toString())
        }
    }

    fun getBundleVersionDir(bundleId: Int, bundleVersion: String, isBiz: Boolean = false): File? {
        return getBundleDir(bundleId, isBiz)?.let { File(it, bundleVersion) }
    }

    fun resolveBundleVersionDir(
        rootDir: File, bundleId: Int, bundleVersion: String, isBiz: Boolean = false
    ): File? {
        val resolveBundleDir = resolveBundleDir(rootDir, bundleId, isBiz)
        return File(resolveBundleDir, bundleVersion)
    }

    /**
     * isBiz defaults to true here, unlike the other helpers.
     */
    fun getDiffDir(bundleId: Int, isBiz: Boolean = true): File? {
        return getRootDir()?.let {
            if (isBiz) {
                File(it, "${bundleId}diffBiz")
            } else {
                File(it, "${bundleId}diff")
            }
        }
    }

    fun getDiffVersionDir(bundleId: Int, bundleVersion: String, isBiz: Boolean = false): File? {
        return getDiffDir(bundleId, isBiz)?.let { File(it, bundleVersion) }
    }

    fun getRootDir(): File? {
        return YYReactInstanceManager.getRnRootDir()
    }
}
