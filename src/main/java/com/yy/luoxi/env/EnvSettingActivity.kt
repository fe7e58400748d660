/*
 * Declares a routed activity whose companion object holds two boolean switches stored in
 * CommonPref under fixed keys. Each getter reads its key with a default of false, so a switch
 * stays off until its setter has written true.
 */
package com.yy.luoxi.env

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.annotation.RouteDoc
import com.yy.mobile.framework.sniper.EventBaseActivity
import com.yy.mobile.util.perf.CommonPref

/**
 * 开发实验室
 */
@RouteDoc(desc = "开发实验室", eg = "luoxi://dev/lab", minVer = "1.0.0")
@Route(path = "/dev/lab", name = "环境设置")
class EnvSettingActivity : EventBaseActivity() {

    companion object {
        /**
         * The getter and setter share this key, so renaming it leaves any value already stored
         * unread.
         */
        val testSettingKey = "ROUTER_TEST_SETTING"
        val entryTestSettingKey = "ROUTER_ENTRY_TEST_SETTING"
        const val TAG = "EnvSettingActivity"


        fun isTestSettingEnabled(): Boolean {
            return CommonPref.getInstance().getBoolean(testSettingKey, false)
        }

        fun setTestSettingEnabled(isOpen: Boolean) {
            CommonPref.getInstance().putBoolean(testSettingKey, isOpen)
        }

        fun isEntryTestEnabled(): Boolean {
            return CommonPref.getInstance().getBoolean(entryTestSettingKey, false)
        }

        fun setEntryTestEnabled(isOpen: Boolean) {
            CommonPref.getInstance().putBoolean(entryTestSettingKey, isOpen)
        }

    }

}
