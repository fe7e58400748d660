/*
 * Exposes the host's login state as LiveData, plus a current check.
 */
package com.yy.mobile.reactnative.manager.config

import androidx.lifecycle.LiveData

interface ILoginStateProxy {

    val loginState: LiveData<Long>
    //自己的登录态是否存在
    fun isLogin(): Boolean
}
