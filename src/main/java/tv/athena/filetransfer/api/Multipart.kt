/*
 * Describes one file part of a multipart upload: a local file path plus an optional file name,
 * content type and field name. It flattens to a Parcel as four strings, read back in the same
 * order.
 */
package tv.athena.filetransfer.api

import android.os.Parcel
import android.os.Parcelable

/**
 * @param[mFile] 本地存储文件路径
 */
data class Multipart(
    val mFile: String,
    var mFileName: String? = null,
    var mContentType: String? = null,
    var mName: String? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mFile)
        // The optional fields may be null; writeString accepts null and readString returns it.
        parcel.writeString(mFileName)
        parcel.writeString(mContentType)
        parcel.writeString(mName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Multipart> {
        override fun createFromParcel(parcel: Parcel): Multipart {
            return Multipart(parcel)
        }

        override fun newArray(size: Int): Array<Multipart?> {
            return arrayOfNulls(size)
        }
    }

}
