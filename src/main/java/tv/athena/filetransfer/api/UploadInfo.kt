/*
 * Bundles one upload request (URL, file parts, optional form parameters and headers, and priority)
 * into a Parcelable. The parts list is read back into a new ArrayList using Multipart's class
 * loader.
 */
package tv.athena.filetransfer.api

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList
import java.util.HashMap

data class UploadInfo(
    var url: String,
    var multipart: ArrayList<Multipart>,
    var params: HashMap<String, String>? = null,
    var header: HashMap<String, String>? = null,
    var priority: Int = Prioritylevel.getDefaultPriority()) : Parcelable {

    /**
     * readHashMap returns an untyped map, so the cast to HashMap<String, String> is unchecked; the
     * safe cast yields null for a non-HashMap value, matching the nullable params and header.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        ArrayList<Multipart>().apply { parcel.readList(this, Multipart::class.java.classLoader) },
        parcel.readHashMap(HashMap::class.java.classLoader) as? HashMap<String, String>,
        parcel.readHashMap(HashMap::class.java.classLoader) as? HashMap<String, String>,
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeList(multipart)
        parcel.writeMap(params)
        // Params are written before header, and the constructor reads them in that order; swapping
        // one side would exchange the two maps.
        parcel.writeMap(header)
        parcel.writeInt(priority)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UploadInfo> {
        override fun createFromParcel(parcel: Parcel): UploadInfo {
            return UploadInfo(parcel)
        }

        override fun newArray(size: Int): Array<UploadInfo?> {
            return arrayOfNulls(size)
        }
    }

}
