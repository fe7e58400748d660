/*
 * An ORMLite persister for string columns that writes each string as the MiscUtils.encodeValue
 * output wrapped between PASSWORD_PREFIX and PASSWORD_SUFFIX. On read, only values carrying both
 * markers are unwrapped and passed to MiscUtils.encryptValue. Unmarked values, and any case where
 * that step yields empty text, fall back to plain StringType handling. Wrapped results are cached
 * per plaintext in a map shared by all instances.
 */
package com.duowan.basesdk.util

import android.text.TextUtils
import androidx.annotation.Keep
import com.j256.ormlite.field.FieldType
import com.j256.ormlite.field.SqlType
import com.j256.ormlite.field.types.StringType
import com.yy.mobile.util.DontProguardClass
import com.yy.mobile.util.MiscUtils
import com.yy.mobile.util.log.MLog
import java.sql.SQLException
import java.util.concurrent.ConcurrentHashMap

@DontProguardClass
class StringEncryptPersister : StringType(SqlType.STRING, arrayOf(String::class.java)) {
    @Keep
    companion object {

        private const val TAG = "StringEncryptPersister"

        const val MIX_WORD = "MIX_WORD_PLACEHOLDER"
        private const val mPrefix = "C5DF6AA$"
        private const val mSuffix = "#AA6FD5C"
        /**
         * Keys are plaintext values and values are the wrapped encoded strings; entries are only
         * ever added here.
         */
        private val mCache = ConcurrentHashMap<String, String>()
        /**
         * JvmStatic exposes a static getSingleton() for Java callers, the lookup ORMLite uses for
         * custom persisters.
         */
        @JvmStatic
        val singleton = StringEncryptPersister()

        private const val PASSWORD_PREFIX = "C5DF6AA$"
        private const val PASSWORD_SUFFIX = "#AA6FD5C"
    }

    /**
     * An empty cached entry counts as a miss. An empty encoding result is returned without being
     * cached, which makes javaToSqlArg store the plain value.
     */
    private fun encryptColumn(content: String): String {
        val cache = mCache[content]
        return if (TextUtils.isEmpty(cache)) {
            val encryptContent = MiscUtils.encodeValue(content)
            MLog.logInfo(TAG, "encryptContent length:${content.length}")
            if (encryptContent.isEmpty()) {
                return ""
            }
            val identifyEncryptContent = getIdentifyEncryptContent(encryptContent)
            mCache[content] = identifyEncryptContent
            identifyEncryptContent
        } else {
            cache!!
        }
    }

    /**
     * For example, "abc" becomes PASSWORD_PREFIX + "abc" + PASSWORD_SUFFIX.
     */
    fun getIdentifyEncryptContent(encryptContent: String) = "$PASSWORD_PREFIX${encryptContent}$PASSWORD_SUFFIX"

    /**
     * The prefix is removed once, from the start only, but every occurrence of the suffix is
     * removed, including any inside the content.
     */
    fun getRealEncryptContent(encryptContent: String) =
        encryptContent.removePrefix(PASSWORD_PREFIX).replace(PASSWORD_SUFFIX, "")

    /**
     * 写入
     */
    @Throws(SQLException::class)
    override fun javaToSqlArg(fieldType: FieldType, javaObject: Any): Any {
        // Values that are not strings, and strings whose encoding comes back empty, are stored
        // unchanged by StringType.
        if (javaObject is String) {
            val encryptColumn = encryptColumn(javaObject)
            if (!TextUtils.isEmpty(encryptColumn)) {
                return encryptColumn
            }
        }
        return super.javaToSqlArg(fieldType, javaObject)
    }

    /**
     * 读取
     */
    @Throws(SQLException::class)
    override fun sqlArgToJava(fieldType: FieldType?, sqlArg: Any?, columnPos: Int): Any {
        // If encryptValue returns empty text, the raw wrapped string is returned through the
        // fallback.
        if (sqlArg != null && sqlArg is String && sqlArg.startsWith(PASSWORD_PREFIX) && sqlArg.endsWith(PASSWORD_SUFFIX)) {
            val decryptDbColumn = MiscUtils.encryptValue(getRealEncryptContent(sqlArg))
            MLog.logInfo(TAG, "encryptDbColumn length: ${decryptDbColumn?.length}")
            if (!TextUtils.isEmpty(decryptDbColumn)) {
                return decryptDbColumn
            }
        }
        return super.sqlArgToJava(fieldType, sqlArg, columnPos)
    }
}
