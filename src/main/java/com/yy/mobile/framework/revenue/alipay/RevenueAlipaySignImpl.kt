/*
 * Starts an Alipay agreement-signing flow through OpenAuthTask and reports the outcome to an
 * IPaySignCallback. requestSign passes PaySignInfo.scheme as the scheme and signParams under the
 * "sign_params" key, using BizType.Deduct. When the SDK answers, the result code and the sign
 * response pulled from the returned Bundle go to the callback, and a readable dump of the whole
 * Bundle is logged. Nothing is stored between calls.
 */
package com.yy.mobile.framework.revenue.alipay

import android.app.Activity
import android.os.Bundle

import androidx.annotation.Keep

import com.alipay.sdk.app.OpenAuthTask
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import com.yy.mobile.framework.revenuesdk.payapi.IPaySignCallback
import com.yy.mobile.framework.revenuesdk.payapi.bean.PaySignInfo
import com.yy.mobile.framework.revenuesdk.payapi.payservice.IPayAliSignMethod

import java.lang.ref.WeakReference

@Keep
class RevenueAlipaySignImpl : IPayAliSignMethod {

    private var TAG = "RevenueAlipaySignImpl"
    private val sign_params = "alipay_sdk=alipay-sdk-java-dynamicVersionNo&app_id=YOUR_APP_ID&biz_content=%7B%22access_params%22%3A%7B%22channel%22%3A%22ALIPAYAPP%22%7D%2C%22personal_product_code%22%3A%22GENERAL_WITHHOLDING_P%22%2C%22external_agreement_no%22%3A%2220220829161211k7Ln%22%2C%22product_code%22%3A%22GENERAL_WITHHOLDING%22%2C%22sign_scene%22%3A%22INDUSTRY%7CGAME_CHARGE%22%7D&charset=UTF8&format=json&method=alipay.user.agreement.page.sign&notify_url=https%3A%2F%2Fbilling.example%2Fch%2Fagreement%2Fntf%2Fzfb%2Fpaysign.do&prod_code=GENERAL_WITHHOLDING&return_url=https%3A%2F%2Fbilling.example%2Fch%2Fagreement%2Frtn%2Fzfb%2Fpaysign.do&sign=YOUR_SIGNATURE&sign_type=RSA2&timestamp=2022-08-29+16%3A12%3A12&version=1.0"
    /**
     * Claims support for every activity without inspecting it.
     */
    override fun isSupported(act: Activity?): Boolean {
        return true
    }

    /**
     * Builds one key=>value line per Bundle entry, for the log message only. A null bundle prints
     * as the text null.
     */
    private fun bundleToString(bundle: Bundle?): String {
        if (bundle == null) {
            return "null"
        }
        val sb = StringBuilder()
        for (key in bundle.keySet()) {
            sb.append(key)
                .append("=>")
                .append(bundle[key]).append("\n")
        }
        return sb.toString()
    }

    /**
     * Falls back to an empty string when the bundle or the response key is missing, so the
     * callback never receives null from here.
     */
    private fun getSignResponse(bundle: Bundle?): String {
        return if (bundle != null) {
            bundle.getString("alipay_user_agreement_page_sign_response") ?: ""
        } else ""
    }

    override fun requestSign(activity: Activity, info: PaySignInfo, callback: IPaySignCallback?) {
        val authParams: MutableMap<String, String> = HashMap()
        authParams["sign_params"] = info.signParams
        val signStr = info.scheme

        val weakActivity = WeakReference(activity)
        // A new OpenAuthTask is built for each request, bound to the activity passed in.
        val task = OpenAuthTask(activity)
        task.execute(signStr,
            OpenAuthTask.BizType.Deduct, authParams,
            object : OpenAuthTask.Callback {
                override fun onResult(resultCode: Int, memo: String?, bundle: Bundle?) {
                    val resultHint = bundleToString(bundle)
                    val msg = "结果码: $resultCode" + "\n结果信息: $memo" + "\n结果数据: " + resultHint
                    val signResponseStr = getSignResponse(bundle)
                    // Only the result code and the sign response reach the callback. The memo and
                    // the Bundle dump appear only in the log message.
                    callback?.onResult(resultCode, signResponseStr)
                    RLog.info(TAG, "requestSign result:$msg")
                }
            },
            false)
    }
}
