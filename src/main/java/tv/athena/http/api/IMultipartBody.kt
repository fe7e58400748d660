package tv.athena.http.api

import java.io.File

/**
 * One file part of a multipart request: MIME type, field name, optional file name and the file
 * itself.
 */
interface IMultipartBody {
    val mimeType: String
        /**
         * part MIME type
         */
        get

    val name: String
        get


    /***
     * file name
     */
    val fileName: String?
        get
    /***
     * file instance
     */
    val file: File
        get

    /**
     * Standard multipart content types; FORM is multipart/form-data.
     */
    companion object {
        const val ALTERNATIVE = "multipart/alternative" //Like MIXED, but the parts are different forms of the same content.
        const val DIGEST = "multipart/digest"
        const val FORM = "multipart/form-data"
        const val MIXED = "multipart/mixed" //Simply handle each part sequentially for presentation.
        const val PARALLEL = "multipart/parallel" //Display parts in parallel.
    }
}
