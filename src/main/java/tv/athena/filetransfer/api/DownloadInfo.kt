/*
 * Carries one download request (URL, target path, file name, resume flag and priority) as a
 * Parcelable so it can be passed through an Android Parcel; the Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them.
 */
package tv.athena.filetransfer.api

import android.os.Parcel
import android.os.Parcelable

data class DownloadInfo(
    var url: String,
    var filePath: String,
    var fileName: String,
    var isContinuing: Boolean? = false,
    var priority: Int = Prioritylevel.getDefaultPriority()
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(filePath)
        parcel.writeString(fileName)
        // writeValue is used because isContinuing is a nullable Boolean; it records a null as
        // well, and readValue with the safe cast restores it.
        parcel.writeValue(isContinuing)
        parcel.writeInt(priority)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DownloadInfo> {
        override fun createFromParcel(parcel: Parcel): DownloadInfo {
            return DownloadInfo(parcel)
        }

        override fun newArray(size: Int): Array<DownloadInfo?> {
            return arrayOfNulls(size)
        }
    }

}
