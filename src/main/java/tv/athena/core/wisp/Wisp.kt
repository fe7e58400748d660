/*
 * Passes an Activity, a framework Fragment or an AndroidX Fragment to BundleAssembly.injectBundle,
 * which looks up a class named after it with the $$BundleBinder suffix and hands it the extras or
 * arguments.
 */
package tv.athena.core.wisp

import android.app.Activity
import android.app.Fragment

/**
 * Bundle Arguments Injection Utils
 */
class Wisp {

    /**
     * Each overload accepts only a type BundleAssembly can serve; any other object would only be
     * logged there.
     */
    companion object {

        /**
         * 自动注入[Activity]的Bundle参数
         */
        fun injectBundle(activity: Activity) {
            BundleAssembly.injectBundle(activity)
        }

        /**
         * 自动注入[Fragment]的Bundle参数
         */
        fun injectBundle(fragment: Fragment) {
            BundleAssembly.injectBundle(fragment)
        }

        /**
         * 自动注入[Fragment]的Bundle参数
         */
        fun injectBundle(fragment: androidx.fragment.app.Fragment) {
            BundleAssembly.injectBundle(fragment)
        }
    }
}
