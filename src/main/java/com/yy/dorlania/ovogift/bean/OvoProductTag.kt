/*
 * Gson-mapped tag holding a numeric id and a nullable name.
 */
package com.yy.dorlania.ovogift.bean

import com.google.gson.annotations.SerializedName

class OvoProductTag {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("name")
    var name: String? = null
}
