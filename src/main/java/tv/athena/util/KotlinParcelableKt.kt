/*
 * Builds a Parcelable.Creator from a lambda and stores Booleans in a Parcel as Ints.
 */
package tv.athena.util

import android.os.Parcel
import android.os.Parcelable

inline fun <reified T> createParcelableCreator(crossinline creator: (Parcel) -> T) = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T {
        return creator(source)
    }

    override fun newArray(size: Int): Array<T?> {
        return arrayOfNulls<T>(size)
    }
}

fun Parcel.readBoolean(): Boolean {
    // Any nonzero Int reads as true, which matches the 1 or 0 that writeBoolean writes.
    return readInt() != 0;
}

fun Parcel.writeBoolean(boolean: Boolean) {
    writeInt(if (boolean) 1 else 0);
}
