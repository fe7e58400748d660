/*
 * Contract for unpacking an archive file into a directory, returning success.
 */
package com.yy.mobile.reactnative.bundlemanager.parser

import java.io.File

/**
 * 解压工具
 */
interface IBundleUnpack {
    fun unzip(originFile: File, targetDir: File): Boolean
}
