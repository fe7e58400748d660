/*
 * Holds a replaceable global activity filter whose default rejects only activities named
 * GameHalfWindowActivity.
 */
package com.yy.mobile.util.activity

import android.app.Activity

object ActivityFilter {

    private val DEFAULT = object : IActivityFilter {

        // A null activity gives a null name, which differs from the string, so it is accepted.
        override fun accept(activity: Activity?): Boolean {
            return activity?.javaClass?.simpleName != "GameHalfWindowActivity"
        }
    }

    @JvmStatic var filter: IActivityFilter = DEFAULT

}
