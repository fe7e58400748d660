/*
 * Builds the list of EffectFile entries for a path from one source, tried in this order: a single
 * .zip file, an effect.type JSON with names and values, an effectconfig.conf JSON list of names,
 * or else the directory's .ofeffect files. Config text is read with readFileText. A JSON error is
 * logged, and the entries parsed before it are still returned.
 */
package tv.athena.live.videoeffect.api.util

import android.text.TextUtils
import android.util.Log
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import tv.athena.live.videoeffect.api.EffectFile

internal object EffectFileHelper {

    /**
     * 读取文件内容
     * @param effectPath 文件路径
     */
    private fun readFileText(effectPath: String): String {
        // Joins lines with no separator between them; any read error, such as a missing file,
        // returns whatever text was read so far, possibly empty.
        var line: String?
        var result = ""
        val inputStream: InputStream
        try {
            inputStream = FileInputStream(effectPath)
            BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8), 8192).use { br ->
                // 判断是否到了文件尾部
                line = br.readLine()
                while (line != null) {
                    result += line
                    // 读取下一行
                    line = br.readLine()
                }
            }
        } catch (e: Exception) {
            return result
        }

        return result
    }

    /**
     * 检查指定路径下的文件是否存在
     */
    fun fileExists(fileName: String?): Boolean {
        return try {
            // A null fileName makes the File constructor throw, which is caught and returned as
            // false.
            File(fileName).exists()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * List所有支持的美颜
     */
    fun listEffects(effectPath: String): List<EffectFile> {
        // An empty path gives an empty list.
        if (TextUtils.isEmpty(effectPath)) {
            return ArrayList()
        }
        var path = effectPath

        // Removes one trailing slash so the joined paths below do not double it; for example,
        // "a/b/" becomes "a/b".
        if (path.endsWith("/")) {
            path = path.substring(0, path.length - 1)
        }
        val result = ArrayList<EffectFile>()
        // A path that is not a directory and ends in .zip becomes the only entry, named after the
        // file and using the default value.
        if (!File(path).isDirectory && path.endsWith(".zip")) {
            val effectFileName: String = File(path).name
            result.add(EffectFile(path, displayName = effectFileName))
            return result
        }
        // 检查json文件是否存在
        val jsonFile = "$path/effect.type"
        if (File(jsonFile).exists()) {
            val config = readFileText(jsonFile)
            LogWrapper.logInfo("EffectFileHelper", "effectConfigJson: $config")
            try {
                // For example, {"effects":[{"name":"x.ofeffect","value":1}]} gives the entry
                // "$path/x.ofeffect" with value 1; whether the named files exist is not checked.
                val nameList = JSONObject(config).getJSONArray("effects")
                for (i in 0 until nameList.length()) {
                    val jsonObject = nameList.getJSONObject(i)
                    val effectFileName = jsonObject.getString("name")
                    val effectFile = "$path/$effectFileName"
                    val value = jsonObject.getInt("value")
                    result.add(EffectFile(effectFile, value, effectFileName))
                }
            } catch (e: JSONException) {
                LogWrapper.logError("EffectFileHelper", "exception:$e , jsonFile:$jsonFile")
                return result
            }
        } else {
            val configFile = "$path/effectconfig.conf"
            if (File(configFile).exists()) {
                val config = readFileText(configFile)
                try {
                    // Here "effectList" is a plain array of file names, and the entries get no
                    // value.
                    val nameList = JSONObject(config).getJSONArray("effectList")
                    for (i in 0 until nameList.length()) {
                        val effectFileName = nameList.getString(i)
                        val effectFile = "$path/$effectFileName"
                        result.add(EffectFile(effectFile, displayName = effectFileName))
                    }
                } catch (e: JSONException) {
                    LogWrapper.logError("EffectFileHelper", Log.getStackTraceString(e))
                    return result
                }
            } else {
                val dir = File(path)
                // If the directory does not exist, the result is an empty list.
                if (dir.exists()) {
                    // 只列出扩展名为.ofeffect的文件
                    val localFiles = dir.listFiles(FileFilter { pathname ->
                        pathname != null && pathname.isFile && pathname.name.endsWith(".ofeffect")
                    })
                    // listFiles returns null when the path is not a directory or cannot be read,
                    // and then no entries are added.
                    localFiles?.let {
                        for (effectFile in localFiles) {
                            if (effectFile.exists()) {
                                val filePath = effectFile.absolutePath
                                val filterName: String = effectFile.name
                                result.add(EffectFile(filePath, displayName = filterName))
                            }
                        }
                    }
                }
            }
        }

        return result

    }
}
