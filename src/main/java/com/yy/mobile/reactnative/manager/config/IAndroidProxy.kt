package com.yy.mobile.reactnative.manager.config

import android.app.Activity
import android.content.res.Resources

/**
 * base may itself be null, and a null result is allowed.
 */
interface IAndroidProxy {
    /**
     * 基座资源适配
     * @param activity 目标界面
     * @param base 基座资源
     * @return 返回null则不实现基座资源适配
     */
    fun adaptResources(activity: Activity, base: Resources?): Resources?
}
