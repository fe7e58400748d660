/*
 * Immutable holder for one multipart file part; the interface properties and the get* methods
 * return the same four constructor values, so either access style sees identical data.
 */
package tv.athena.http.api

import java.io.File

class MultipartBody(private val mContentType: String, private val mName: String,
                    private val mFileName: String?,
                    private val mFile: File) : IMultipartBody {

    override val mimeType: String
        get() = mContentType

    override val name: String
        get() = mName

    /**
     * Null when no file name was given.
     */
    override val fileName: String?
        get() = mFileName

    override val file: File
        get() = mFile

    fun getContentType(): String {
        return mContentType
    }

    fun getFileValue(): File {
        return mFile
    }

    fun getFileNameValue(): String? {
        return mFileName
    }

    fun getNameValue(): String {
        return mName
    }
}
