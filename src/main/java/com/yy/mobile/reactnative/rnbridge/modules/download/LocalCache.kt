/*
 * Works out where downloaded resources are stored under a "YRNDomainRoot" folder inside the React
 * Native cache directory. downloadFile and resolveSaveDir pick the directory the same way: an
 * empty path means the "default" subfolder, a path already starting with the root's absolute path
 * is used as is, and anything else is taken as relative to the root. Both refuse any result whose
 * canonical path falls outside the root. When no name is given, the file name is the URL's MD5
 * plus its extension. downloadFile then passes URL, directory and name to IRnHttpProxy.
 */
package com.yy.mobile.reactnative.rnbridge.modules.download

import android.text.TextUtils
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.manager.config.IRnHttpProxy
import com.yy.mobile.reactnative.utils.MD5Utils
import java.io.File

class LocalCache {
    /**
     * 获取本地缓存根目录
     */
    fun getCacheRoot(): File? {
        // When no RN cache dir is available this returns null, and callers pass that on as null or
        // an empty string.
        var dir = YYReactInstanceManager.getRnCacheDir() ?: return null
        dir = File(dir, "YRNDomainRoot")
        return dir
    }

    /**
     * @param url             资源下载链接
     * @param savePath        保存目录
     * @param rename          文件名
     * @return 本地存储文件目录
     */
    fun downloadFile(url: String?, savePath: String?, rename: String?): String? {
        val yyrnCacheDir = getCacheRoot() ?: return null

        val filePathDir = if (TextUtils.isEmpty(savePath)) {
            File(yyrnCacheDir, "default")
        } else {
            val root = yyrnCacheDir.absolutePath
            // This is only a text prefix test: with root /d/YRNDomainRoot,
            // "/d/YRNDomainRoot/fonts" is used directly and "fonts" becomes root/fonts, while
            // "/d/YRNDomainRootX" also passes here and is then rejected by isInsideRoot.
            if (savePath!!.startsWith(root)) {
                File(savePath)
            } else {
                File(yyrnCacheDir, savePath)
            }
        }

        val filePathName = if (TextUtils.isEmpty(rename)) {
            // 使用 url 生成文件名
            val md5 = MD5Utils.getMD5String(url)
            // The extension is whatever follows the last dot of the whole URL, so query strings
            // are included, and a URL with no dot gives back the entire URL.
            val extension = url!!.substringAfterLast('.')
            "$md5.$extension"
        } else {
            rename!!
        }

        // Canonical paths resolve ".." and symlinks, so a savePath of "../x" or a rename of
        // "../../x" that leads outside the root yields null before the proxy is called.
        if (!isInsideRoot(yyrnCacheDir, filePathDir) ||
            !isInsideRoot(yyrnCacheDir, File(filePathDir, filePathName))
        ) {
            return null
        }

        return IRnHttpProxy.get().getFilePath(url, filePathDir.absolutePath, filePathName)
    }

    private fun isInsideRoot(root: File, file: File): Boolean {
        return try {
            val rootPath = root.canonicalPath
            val path = file.canonicalPath
            // The separator suffix keeps siblings out: root /a/R accepts /a/R and /a/R/f but
            // rejects /a/R2. If canonicalPath throws, the path is treated as outside.
            path == rootPath || path.startsWith(rootPath + File.separator)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 解析配置文件名称
     */
    fun resolveFileName(fileName: String, url: String, needUnZip: Boolean): String {
        // Names built for unzip resources are the bare MD5 with no extension, so they can stand
        // for an extracted folder. Other names are MD5.ext, the same as downloadFile builds.
        if (TextUtils.isEmpty(fileName)) {
            val s = if (needUnZip) {
                MD5Utils.getMD5String(url)
            } else {
                val md5 = MD5Utils.getMD5String(url)
                val ext = url.substringAfterLast('.')
                "$md5.$ext"
            }
            return s
        }
        return fileName
    }

    /**
     * 解析配置文件目录
     */
    fun resolveSaveDir(savePath: String): String {
        // Returns "" instead of null when the root is missing or the path escapes it; File("",
        // name) then resolves against the filesystem root.
        val yyrnCacheDir = getCacheRoot() ?: return ""

        val filePathDir = if (TextUtils.isEmpty(savePath)) {
            File(yyrnCacheDir, "default")
        } else {
            val root = yyrnCacheDir.absolutePath
            if (savePath.startsWith(root)) {
                File(savePath)
            } else {
                File(yyrnCacheDir, savePath)
            }
        }

        if (!isInsideRoot(yyrnCacheDir, filePathDir)) {
            return ""
        }

        return filePathDir.absolutePath
    }

}
