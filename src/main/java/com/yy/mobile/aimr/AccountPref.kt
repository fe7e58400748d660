/*
 * Holds one process-wide YSharedPref over the private "AccountInfo" preferences file, created
 * lazily from the app context on the first instance() call.
 */
package com.yy.mobile.aimr

import android.content.Context
import android.content.SharedPreferences
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.perf.SharedPreferencesUtils
import com.yy.mobile.util.perf.YSharedPref

class AccountPref private constructor(pref: SharedPreferences) : YSharedPref(pref) {

    companion object {
        /**
         * Volatile so that the unlocked first check sees an instance published under the lock.
         */
        @Volatile
        private var instance: AccountPref? = null

        fun instance(): AccountPref =
            instance ?: synchronized(this) {
                // Rechecked under the lock so that racing threads create only one instance.
                instance ?: AccountPref(
                    SharedPreferencesUtils.getSharedPreferences(
                        BasicConfig.getInstance().appContext,
                        "AccountInfo",
                        Context.MODE_PRIVATE
                    )
                ).also { instance = it }
            }
    }

}
