/*
 * Base FragmentActivity that lets ARouter inject fields once the activity is created, and pins the
 * font scale to 1 so text size ignores the user's system setting. attachBaseContext runs before
 * onCreate, so the override is in place before onCreate runs.
 */
package com.yy.luoxi.framework.app

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import java.util.concurrent.atomic.AtomicBoolean

open class BaseActivity : FragmentActivity() {
    /**
     * 是否已经覆盖过元数据字体比例
     */
    val fontScaleOverridden = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
    }

    /**
     * 进行字体大小固定，不随用户设置大小变化
     */
    private fun overrideFontScale(context: Context?) {
        // 只覆盖一次即可
        if (fontScaleOverridden.compareAndSet(false, true) && context != null) {
            val configuration = context.resources.configuration
            configuration.fontScale = 1F
            // applyOverrideConfiguration throws IllegalStateException if called twice or after
            // resources were first used, hence the one-shot AtomicBoolean guard.
            applyOverrideConfiguration(configuration)
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        overrideFontScale(newBase)
    }
}
