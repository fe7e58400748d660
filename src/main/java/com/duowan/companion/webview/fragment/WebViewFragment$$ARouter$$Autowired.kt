/*
 * Copies values from a WebViewFragment's arguments bundle into its fields. The "web_url" and
 * "webtitle" strings replace url and title only when the key holds a non-null string. The three
 * booleans keep the fragment's current value when their key is absent.
 */
package com.duowan.companion.webview.fragment

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

@Suppress("UNCHECKED_CAST")
class `WebViewFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        val substitute = target as WebViewFragment
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        substitute.let {
            // The fragment must have arguments set, or this throws; this holds for every key read
            // below.
            substitute.arguments!!.getString("web_url")?.let {
                substitute.url = it
            }
        }
        substitute.let {
            substitute.showTitle = substitute.arguments!!.getBoolean("webshowtitle", substitute.showTitle)
        }
        substitute.let {
            // translucent is nullable, so it must still be non-null here or the fallback read
            // throws.
            substitute.translucent = substitute.arguments!!.getBoolean("translucent", substitute.translucent!!)
        }
        substitute.let {
            substitute.usePageTitle = substitute.arguments!!.getBoolean("usepagetitle", substitute.usePageTitle)
        }
        substitute.let {
            substitute.arguments!!.getString("webtitle")?.let {
                substitute.title = it
            }
        }
    }
}
