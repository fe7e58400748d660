/*
 * Hooks that the listener fragment forwards to, so result handling can live outside the fragment.
 */
package com.yy.mobile.gc.photopick.result

import android.content.Intent
import androidx.fragment.app.Fragment

interface ILifecycleCallback {
    fun onDetach()
    fun onAttach(fragment: Fragment)
    fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?)
}
