/*
 * Predicate telling whether a possibly null activity is accepted, the type held by
 * ActivityFilter.filter.
 */
package com.yy.mobile.util.activity

import android.app.Activity

interface IActivityFilter {
    fun accept(activity: Activity?): Boolean
}
