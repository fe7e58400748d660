/*
 * Supplies the beauty SDK's web-load hook, and jumpWebPage ignores the given url.
 */
package com.yy.dorlania.beauty

import tv.athena.live.beauty.core.api.AbsWebLoadProvider

class MyWebLoadProvider : AbsWebLoadProvider() {
    override fun jumpWebPage(url: String) {
    }
}
