/*
 * Calls onEventBind after the activity is created and onEventUnBind after it is destroyed; both
 * are empty here, so subclasses override them to bind and unbind.
 */
package com.yy.mobile.framework.sniper

import android.os.Bundle
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import com.yy.android.sniper.api.event.EventCompat

/**
 * Activity that binds events on create and unbinds them on destroy.
 */
open class EventBaseActivity : RxAppCompatActivity(), EventCompat {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onEventBind()
    }

    override fun onDestroy() {
        super.onDestroy()
        onEventUnBind()
    }

    override fun onEventBind() {}
    override fun onEventUnBind() {}
}
