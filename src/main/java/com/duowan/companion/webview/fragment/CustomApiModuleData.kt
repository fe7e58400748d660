/*
 * Parcelable pairing of a class with an optional list of constructor arguments. writeToParcel
 * writes the class as a Serializable and then the list, and createFromParcel reads them back in
 * that same order, so both sides must change together.
 */
package com.duowan.companion.webview.fragment

import android.os.Parcel
import android.os.Parcelable

class CustomApiModuleData(
    val clazz:Class<out Any>,
    val constructorParams: List<Any>?,):Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(clazz)
        parcel.writeList(constructorParams)
    }

    // Primitive type where one exists, so the classes match constructor signatures
    val constructorClass:List<Class<out Any>>
        get() {
            val list = mutableListOf<Class<out Any>>()
            constructorParams?.forEach {
                // For example, arguments (5, "a") give [int, String], because String has no
                // primitive type.
                list.add(it::class.javaPrimitiveType ?: it::class.java)
            }
            return list
        }

    companion object CREATOR : Parcelable.Creator<CustomApiModuleData> {
        override fun createFromParcel(parcel: Parcel): CustomApiModuleData {
            val clazz = parcel.readSerializable() as Class<out Any>
            val params = mutableListOf<Any>()
            // A null list written by writeList is read back here as an empty list.
            parcel.readList(params,CREATOR.javaClass.classLoader)
            return CustomApiModuleData(clazz,params)
        }

        override fun newArray(size: Int): Array<CustomApiModuleData?> {
            return arrayOfNulls(size)
        }

    }



}
