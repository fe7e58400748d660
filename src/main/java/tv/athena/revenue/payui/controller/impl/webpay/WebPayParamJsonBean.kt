/*
 * Holds the parameters of a web payment request as one immutable value. Every one of the 18
 * properties is nullable and defaults to null, so callers can pass any subset by name, and an
 * absent value reads as null. As a data class, it gets equality, hashing, copy and component
 * functions over all properties in their declared order.
 */
package tv.athena.revenue.payui.controller.impl.webpay

import androidx.annotation.Keep

@Keep
data class WebPayParamJsonBean(
        /**
         * webview打开
         */
        val webContext: String? = null,
        /**
         * 支付渠道
         */
        val payChannel: String? = null,
        /**
         * 支付方法
         */
        val payMethod: String? = null,
        /**
         * 行为ID
         */
        val actionId: String? = null,
        /**
         * 子渠道
         */
        val cid:Int? = null,

        /**
         *  1 - RMB, 2 - ShareBean, 3 - TopUpCoin
         */
        val currencyType: Int? = null,

        /**
         * 透传用户输入的实际支付钱数
         */
        val srcAmount: Double? = null,

        /**
         * 透传后台算的实际支付钱数
         */
        val destAmount: Long? = null,

        /**
         * TopUpCoin商品的ProductID
         */
        val productId: String? = null,


        /**
         * expand 透传到后台，处理回调时有用
         */
        @Deprecated(message = "用clientInfo")
        val expand: String? = null,


        /**
         * extend 透传到后台，处理回调时有用，与expand数据相同，但字段名后台不同
         */
        @Deprecated(message = "用clientInfo")
        val extend: String? = null,


        /**
         * 业务服穿透字段
         */
        @Deprecated(message = "yyBussinessPenetrateMsg")
        val bzServerExtend:String? = null,


        /**
         * clientInfo 透传到后台
         */
        val clientInfo:String? = null,

        /**
         * 业务服穿透字段
         */
        val yyBussinessPenetrateMsg:String? = null,


        /**
         * 支付场景
         */
        val chargeScene: String? = null,

        /**
         * 场景透传字段
         */
        val scene: String? = null,

        /**
         * 是否在支付异常的时候自动关闭弹窗
         */
        val closeOnFail: Boolean? = null,

        /**
         * 按钮文本前缀，比如："充值"
         */
        val payBtnTextPre: String? = null)
