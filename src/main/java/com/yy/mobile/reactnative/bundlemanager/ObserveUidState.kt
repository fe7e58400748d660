/*
 * Registers the manager's shared uid observer on the login state, removing it first so repeated
 * calls keep one registration.
 */
package com.yy.mobile.reactnative.bundlemanager

import com.yy.mobile.reactnative.manager.config.ILoginStateProxy

/**
 * 监听并处理用户uid状态的变化。
 *
 * @param uidStateProxy 用户uid状态的代理。
 */
internal fun observeUidState(uidStateProxy: ILoginStateProxy) {
    uidStateProxy.loginState.apply {
        removeObserver(YYRnBundleManager.uidStateObserver)
        observeForever(YYRnBundleManager.uidStateObserver)
    }
}
