/*
 * Gives Parcelable implementers a default describeContents of 0, so only writeToParcel is left to
 * implement.
 */
package tv.athena.util

import android.os.Parcel
import android.os.Parcelable

/**
 *
 *kotlin parcelabel extension interface
 */
interface KotlinParcelable : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int)
}
