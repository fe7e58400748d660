/*
 * Provides init and clear calls, both of which return without doing anything.
 */
package com.yy.mobile.host.recordcase

import android.app.Application

object RecordCaseManager {

    fun init(application: Application) {}
    fun clear() {}
}
