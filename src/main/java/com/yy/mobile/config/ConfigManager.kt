/*
 * Process-wide debug flag, false until setDebug runs, for example from BasicConfigBuilder.build().
 */
package com.yy.mobile.config

object ConfigManager {
    private var debug: Boolean = false;

    fun getDebug(): Boolean {
        return debug
    }

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }


}
