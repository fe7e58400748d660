package tv.athena.core.wisp

import android.app.Activity
import android.app.Fragment
import android.os.Bundle
import android.util.Log

/**
 * Builds each handler class from its name and instantiates it, so no binder has to be registered
 * in advance.
 */
object BundleAssembly {
    private const val TAG = "BundleAssembly"

    fun injectBundle(obj: Any) {
        if (obj is Activity || obj is Fragment || obj is androidx.fragment.app.Fragment) {
            try {
                // Finds the binder by naming convention: the binary class name plus "$$BundleBinder".
                // It needs a no-arg constructor. A missing class or a failed instantiation is
                // caught below and only logged.
                val handlerClazz = Class.forName("${obj::class.java.name}\$\$BundleBinder")
                val handler = handlerClazz.newInstance()
                if (handler is BundleHandler) {
                    val bundle = when (obj) {
                        is Activity -> obj.intent.extras
                        is Fragment -> obj.arguments
                        is androidx.fragment.app.Fragment -> obj.arguments
                        else -> null
                    }

                    // With no extras or arguments there is nothing to inject, and the binder is
                    // not called.
                    bundle?.let {
                        handler.inject(it, obj)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "$obj inject Bundle fail, the reason is ${e.message}")
            }

        } else {
            Log.e(TAG, "$obj can't inject Bundle, because it isn't activity or fragment")
        }
    }

    interface BundleHandler {
        /**
         * Inject Fragment Bundle
         */
        fun inject(bundle: Bundle, fragment: Any)
    }
}
