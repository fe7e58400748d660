/*
 * AppCompatActivity base that fixes the font scale at 1 while attaching its base context, so text
 * size ignores the system setting. The AtomicBoolean lets the override run at most once per
 * instance, but compareAndSet runs before the null check, so a null context still uses up that
 * single attempt.
 */
package com.yy.luoxi.framework.app

import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import java.util.concurrent.atomic.AtomicBoolean

open class BaseAppCompatActivity: AppCompatActivity()  {

    /**
     * 是否已经覆盖过元数据字体比例
     */
    val fontScaleOverridden = AtomicBoolean(false)

    /**
     * 进行字体大小固定，不随用户设置大小变化
     */
    private fun overrideFontScale(context: Context?) {
        // 只覆盖一次即可
        if (fontScaleOverridden.compareAndSet(false, true) && context != null) {
            val configuration = context.resources.configuration
            configuration.fontScale = 1F
            // The bold-text adjustment exists only on Android S and later; it is reset after fontScale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                configuration.fontWeightAdjustment = 0
            }
            applyOverrideConfiguration(configuration)
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        overrideFontScale(newBase)
    }

}
