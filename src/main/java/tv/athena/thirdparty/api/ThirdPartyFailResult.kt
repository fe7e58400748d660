/*
 * Wraps a login failure as a FailType, a raw code and a description, and folds the first two into
 * one ResultCode. The type's number fills the hundred-thousands place and above, while getSubCode
 * maps the raw code into the lower five digits: negatives are offset by errorBase, 1 becomes 0 and
 * the rest are taken modulo codeRange.
 */
package tv.athena.thirdparty.api

class ThirdPartyFailResult(val failType: FailType, private val code: Int, val description: String) {

    /**
     * Width of the sub-code band; the type code is failType.type times this.
     */
    private val codeRange = 100000

    // 负错误码的偏移基数
    private val errorBase = 10000

    /**
     * 0 ~ 99999的范围表示错误码类型
     * 100000~199999 sdk中的错误
     * ...
     */
    val ResultCode: Int
        get() {
            // Example: THIRDPARTY_SDK with code 20005 gives 20005 + 1 * 100000 = 120005; with code
            // -3 it gives (10000 + 3) + 100000 = 110003.
            return getSubCode() + getTypeCode()
        }

    /**
     * resultCode <=> 错误码
     * 0~99999的范围表示错误码
     */
    private fun getSubCode(): Int {
        // 负错误码
        if (code < 0) return errorBase - code
        // 成功
        if (code == 1) return 0
        // 按codeRange取模
        return code % codeRange
    }

    /**
     *  十万位及以上表示错误类型
     */
    private fun getTypeCode(): Int {
        // UNKNOWN has type -1, so it adds -100000; e.g. code 13000 gives 13000 - 100000 = -87000.
        return failType.type * codeRange
    }

    override fun toString(): String {
        // Prints the combined ResultCode, not the raw code.
        return "ThirdPartyFailResult(failType=$failType, ResultCode=$ResultCode, description='$description')"
    }

    /**
     * Each type value is the multiplier getTypeCode applies to codeRange.
     */
    enum class FailType(val type: Int) {
        UNKNOWN(-1),
        SUCCESS(0),
        THIRDPARTY_SDK(1),
        THIRDPARTY_ARCH(2),
        THIRDPARTY_LOCAL(3),
    }

    /**
     * Raw codes callers can pass as code; values of 100000 or more lose their upper digits in
     * getSubCode, e.g. 200001 becomes 1.
     */
    object Code {
        //正常成功
        const val CODE_0 = 0

        //正常失败
        // 1) 用户登录第三方成功但是流水接口调用失败
        const val CODE_20005 = 20005

        // 2）用户DPass调用失败
        const val CODE_20020 = 20020

        // 3）用户调用活动服务绑定失败
        const val CODE_20021 = 20021

        // 4. 用户调用DPass绑定失败
        const val CODE_20022 = 20022

        // 5. 用户调用绑定校验失败
        const val CODE_20023 = 20023

        // 6. 用户调用applinks接口失败
        const val CODE_20026 = 20026

        // 7. GP成功后调用发货服务器失败
        const val CODE_20027 = 20027

        // 8. Outpass失败
        const val CODE_20040 = 20040

        // 9. Native登录失败
        const val CODE_20048 = 20048

        // 10. Native登录失败
        const val CODE_20050 = 20050

        // 11. Native扩展登录失败
        const val CODE_20060 = 20060

        //拉起fb登录失败
        const val CODE_100020 = 100020

        //拉起google登录失败
        const val CODE_100001 = 100001

        //google断连
        const val CODE_100002 = 100002

        //google连接失败
        const val CODE_100003 = 100003

        //拉起google登录失败
        const val CODE_100060 = 100060

        //网页登陆取消
        const val CODE_200001 = 200001

        //插件已断开链接
        const val CODE_200002 = 200002

        //打开登陆页异常
        const val CODE_200003 = 200003

        //拉起网页登录失败
        const val CODE_200004 = 200004

        //拉起网页登录超时
        const val CODE_13000 = 13000

        //无效登录类型
        const val CODE_12102 = 12102

        //用户点击取消登录
        const val CODE_12507 = 12507

        //服务端返回无token，说明token无效或者未生效
        const val CODE_13101 = 13101

        //未获取到网络接口，请求失败
        const val CODE_13102 = 13102

        //没有权限，查看是否在白名单内
        const val CODE_13108 = 13108

        //没有找到应用
        const val CODE_13109 = 13109

        //三方服务请求错误，应弹框提示：登录失败，请重新完成登录，查看用户运维已经处理
        const val CODE_13111 = 13111

        //cdk到期
        const val CODE_13119 = 13119

        //token过期
        const val CODE_13125 = 13125

        //三步校验失败
        const val CODE_13211 = 13211

        //appKey权限不足
        const val CODE_13911 = 13911

        //返回错误
        const val CODE_15001 = 15001

        //用户登录取消
        const val CODE_15002 = 15002

        //用户登录异常取消
        const val CODE_15003 = 15003

        //无效登录状态
        const val CODE_15021 = 15021
    }
}
