/*
 * Picks an unpack algorithm from a file name and runs a full unpack of a bundle archive into a
 * directory. Progress is reported both to BundleLoadStageManager, as StartUnpack and EndUnpack,
 * and to an UnpackReporter. The extraction itself is handed to the IBundleUnpack registered in
 * BundleUnpackProvider for the given algorithm. On success, the extracted directory's config is
 * parsed to learn the real bundle id and name; on failure, both the source file and the partial
 * output are removed.
 */
package com.yy.mobile.reactnative.bundlemanager.parser

import com.yy.mobile.reactnative.manager.UnpackReporter
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.manager.request.data.PackAlgorithm
import com.yy.mobile.reactnative.utils.RLog
import java.io.File
import kotlin.io.deleteRecursively

/**
 * 解压类，可扩展
 */
class BundleUnpacker {

    companion object {

        const val TAG = "BundleUnpacker"

        const val ZIP_SUFFIX = ".zip"

        const val BROTLI_SUFFIX = ".tar.g"

        /**
         * Chooses by suffix only: main.zip gives Zip and main.tar.g gives Brotli. Any other name
         * throws in debug builds and falls back to Zip otherwise. The from argument appears only
         * in the log line.
         */
        fun getPackAlgorithm(fileName: String, from: String = ""): PackAlgorithm {
            val packAlgorithm = if (fileName.endsWith(ZIP_SUFFIX)) {
                PackAlgorithm.Zip
            } else if (fileName.endsWith(BROTLI_SUFFIX)) {
                PackAlgorithm.Brotli
            } else {
                if (YYReactInstanceManager.config.isDebug) {
                    throw IllegalArgumentException("解压Rn bundle失败，无效文件，请检查文件名.")
                }
                PackAlgorithm.Zip
            }
            RLog.info(TAG, "getPackAlgorithmByFileName: $fileName, packAlgorithm:${packAlgorithm.desc}. from:$from")
            return packAlgorithm
        }

        fun unpackBundle(
            originFile: File,
            targetDir: File,
            bundleIdParam: Int?,
            packAlgorithm: PackAlgorithm?,
            isBuiltIn: Boolean,
            isBizBundle: Boolean,
            loadSession: String,
            isDiff: Boolean = false/*是否是差分*/
        ): Boolean {
            val startUnpackTime = System.currentTimeMillis()
            BundleLoadStageManager.reportStartUnpack(
                originFile = originFile,
                loadSession = loadSession,
                packAlgorithm = packAlgorithm,
                bundleId = bundleIdParam,
                isBizBundle = isBizBundle,
                isBuiltIn = isBuiltIn
            )

            val unpackReporter = UnpackReporter(
                bundleId = bundleIdParam,
                bundleName = "",
                bundleVersion = "",
                packAlgorithm = packAlgorithm,
                builtIn = isBuiltIn,
                isBizBundle = isBizBundle,
                isDiffPackage = isDiff
            )
            unpackReporter.markStage("start")

            val unpackResult = try {
                // A null algorithm, or one with no registered unpacker, counts as failure just
                // like a thrown exception; getDefaultUnpack is not consulted.
                val unpack = if (packAlgorithm != null) {
                    BundleUnpackProvider.getUnpack(packAlgorithm)
                } else {
                    null
                }
                unpack?.unzip(originFile, targetDir) ?: false
            } catch (t: Throwable) {
                RLog.error(TAG, "unpack error", t)
                false
            }

            val bundleIdParse: Int?
            val bundleNameParse: String?
            if (!unpackResult) {
                RLog.info(TAG, "unpack fail. clean data")
                // After a failed unpack the source archive is deleted as well, so the caller has
                // to fetch it again before retrying.
                if (originFile.exists()) {
                    val deleteBoolean = originFile.delete()
                    RLog.info(TAG, "clean originFile: $deleteBoolean")
                }
                // listFiles returns null when targetDir is missing or is not a directory, and in
                // that case nothing is deleted.
                val listFilesBefore = targetDir.listFiles()
                if (listFilesBefore?.isNotEmpty() == true) {
                    val deleteRecursiveBoolean = targetDir.deleteRecursively()
                    RLog.info(TAG, "clean targetDir: $deleteRecursiveBoolean")
                }
                unpackReporter.markStage("end_fail")

                bundleIdParse = bundleIdParam
                bundleNameParse = null
            } else {
                unpackReporter.markStage("start_parse_config")
                // If parsing yields null, the reported id and name become null even though the
                // unpack itself succeeded.
                val parseConfig = BundleParserHelper.parseBundleConfig(
                    unzipBundleDir = targetDir
                )
                unpackReporter.markStage("end_parse_config")

                unpackReporter.bundleName = parseConfig?.name
                unpackReporter.bundleId = parseConfig?.id
                unpackReporter.bundleVersion = parseConfig?.bundleVersion

                // 解压成功后以解析出的配置为准
                bundleIdParse = parseConfig?.id
                bundleNameParse = parseConfig?.name

                unpackReporter.markStage("end_suc")

            }
            // The measured cost spans everything from the first report up to here, including
            // unpacking and either the cleanup or the config parsing.
            val cost = System.currentTimeMillis() - startUnpackTime
            BundleLoadStageManager.reportEndUnpack(
                unpackResult = unpackResult,
                originFile = originFile,
                loadSession = loadSession,
                bundleId = bundleIdParse,
                isBuiltIn = isBuiltIn,
                isBizBundle = isBizBundle,
                packAlgorithm = packAlgorithm,
                bundleName = bundleNameParse
            )
            val algorithmDesc = packAlgorithm?.desc
            RLog.info(
                TAG,
                "cost: $cost, unpack:$unpackResult, isBuiltIn: $isBuiltIn, isBizBundle:$isBizBundle, algorithm: $algorithmDesc, bundleId:$bundleIdParse. originFile: ${originFile.absolutePath}, destFile: ${targetDir.absolutePath}"
            )
            return unpackResult
        }
    }
}
