/*
 * Maps a service identifier to the server addresses it should use, and reports whether those
 * addresses belong to a release environment. Each lookup first resolves an Environment from two
 * inputs: a test-or-release flag, whose source depends on the identifier, and the mainland check
 * from MYRegionUtils. It then reads that environment's row of a fixed in-memory table.
 * getDomainConfig is the central entry and getReleaseDomains filters its result. Nothing is
 * cached, so every call re-reads preferences and settings, and a changed preference takes effect
 * on the next call.
 */
package com.yy.mobile.util.domain

import com.yy.mobile.config.BasicConfig
import com.yy.mobile.core.env.Env
import com.yy.mobile.util.MYRegionUtils
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref

/**
 * Stateless singleton whose read-only table is built once when the object is first initialized.
 */
object DomainFactory {

    private const val TAG = "DomainFactory"

    /**
     * 环境定义，用来表示当前要用哪一组域名
     */
    enum class Environment(desc: String) {
        /**
         * The desc argument is not declared as a property, so the description exists only in the
         * source and cannot be read at runtime.
         */
        MAINLAND_DEBUG("国内测试"),
        MAINLAND_RELEASE("国内正式"),
        OVERSEAS_DEBUG("海外测试"),
        OVERSEAS_RELEASE("海外正式")
    }


    /**
     * SDK 标识定义，用来区分同一环境下的不同服务地址
     */
    enum class ServerIdentifier(desc: String) {
        BEAUTY_SDK("美颜sdk"),
        RN_SDK("Rn Sdk"),
        PUBLESS_SDK("统一配置中心"),
        OVO_SDK("美颜素材商城服务"),
        OVO_VERIFY("OVO校验服务"),
        MATERIAL("通用素材配置中心-业务后台的配置中心"),
        FEEDBACK_SDK("反馈sdk"),
        Revenue_SDK("收银台sdk云日志的域名"),
        PAY_CORE("支付域名")
    }

    /**
     * Every environment lists the same nine identifiers. BEAUTY_SDK is the only one with two
     * addresses, and the FEEDBACK_SDK and Revenue_SDK entries are host names without a scheme,
     * handed to callers as written.
     */
    private val domainsByEnvironment: Map<Environment, Map<ServerIdentifier, List<String>>> = mapOf(
        // 国内测试环境
        Environment.MAINLAND_DEBUG to mapOf(
            ServerIdentifier.BEAUTY_SDK to listOf("https://ovo-web-test.corp.example", "https://apipublesstest.corp.example"),
            ServerIdentifier.RN_SDK to listOf("https://yct-test.corp.example"),
            ServerIdentifier.PUBLESS_SDK to listOf("https://apipublesstest.corp.example"),
            ServerIdentifier.OVO_SDK to listOf("https://lpfm2-ovomall-test.corp.example"),
            ServerIdentifier.OVO_VERIFY to listOf("https://lpfm2-verification-test.corp.example"),
            ServerIdentifier.MATERIAL to listOf("https://test-webuser-hurry.corp.example"),
            ServerIdentifier.FEEDBACK_SDK to listOf("imobfeedback-test.app.example"),
            ServerIdentifier.Revenue_SDK to listOf("cloud-log.app.example"),
            ServerIdentifier.PAY_CORE to listOf("https://turnover-pre.app.example")
        ),
        // 国内正式环境
        Environment.MAINLAND_RELEASE to mapOf(
            ServerIdentifier.BEAUTY_SDK to listOf("https://ovo-web.app.example", "https://apipubless.app.example"),
            ServerIdentifier.RN_SDK to listOf("https://yct.app.example"),
            ServerIdentifier.PUBLESS_SDK to listOf("https://apipubless.app.example"),
            ServerIdentifier.OVO_SDK to listOf("https://lpfm2-ovomall.app.example"),
            ServerIdentifier.OVO_VERIFY to listOf("https://lpfm2-verification.app.example"),
            ServerIdentifier.MATERIAL to listOf("https://conf.app.example"),
            ServerIdentifier.FEEDBACK_SDK to listOf("imobfeedback.app.example"),
            ServerIdentifier.Revenue_SDK to listOf("cloud-log.app.example"),
            ServerIdentifier.PAY_CORE to listOf("https://turnover.app.example")

        ),
        // 海外测试环境的域名
        Environment.OVERSEAS_DEBUG to mapOf(
            ServerIdentifier.BEAUTY_SDK to listOf("https://ovo-web-test-hk.app.example", "https://apipublesstest-hk.app.example"),
            ServerIdentifier.RN_SDK to listOf("https://yct-test-hk.app.example"),
            ServerIdentifier.PUBLESS_SDK to listOf("https://apipublesstest-hk.app.example"),
            ServerIdentifier.OVO_SDK to listOf("https://lpfm2-ovomall-test-hk.app.example"),
            ServerIdentifier.OVO_VERIFY to listOf("https://lpfm2-verification-test-hk.app.example"),
            ServerIdentifier.MATERIAL to listOf("https://test-webuser-hurry-hk.app.example"),
            ServerIdentifier.FEEDBACK_SDK to listOf("imobfeedback-test.app.example"),
            ServerIdentifier.Revenue_SDK to listOf("cloud-log-hk.app.example"),
            ServerIdentifier.PAY_CORE to listOf("https://turnover-hk-pre.app.example")
        ),
        // 海外正式环境
        Environment.OVERSEAS_RELEASE to mapOf(
            ServerIdentifier.BEAUTY_SDK to listOf("https://ovo-web-hk.app.example", "https://apipubless-hk.app.example"),
            ServerIdentifier.RN_SDK to listOf("https://yct-hk.app.example"),
            ServerIdentifier.PUBLESS_SDK to listOf("https://apipubless-hk.app.example"),
            ServerIdentifier.OVO_SDK to listOf("https://lpfm2-ovomall-hk.app.example"),
            ServerIdentifier.OVO_VERIFY to listOf("https://lpfm2-verification-hk.app.example"),
            ServerIdentifier.MATERIAL to listOf("https://webuser-hurry-hk.app.example"),
            ServerIdentifier.FEEDBACK_SDK to listOf("imobfeedback.app.example"),
            ServerIdentifier.Revenue_SDK to listOf("cloud-log-hk.app.example"),
            ServerIdentifier.PAY_CORE to listOf("https://turnover-hk.app.example")
        )
    )

    /**
     * 根据 SDK 与当前地区解析应使用的环境。
     * @return 国内/海外 与 测试/正式 组合后的环境。
     */
    private fun resolveEnvironment(sdk: ServerIdentifier): Environment {
        // Each identifier picks its own source for the test flag, so two identifiers can resolve
        // to different environments at the same moment.
        val isTestEnv = when (sdk) {
            ServerIdentifier.BEAUTY_SDK -> {
                if(BasicConfig.getInstance().isDebuggable){
                    // In a debuggable build the flag is the inverse of the BEAUTY_ENV preference,
                    // which defaults to true. With no stored value, isTestEnv is false and release
                    // hosts are used; storing false switches to test hosts. Non-debuggable builds
                    // never read the preference.
                    !CommonPref.getInstance().getBoolean("BEAUTY_ENV",true)
                }else{
                    false
                }

            }

            ServerIdentifier.FEEDBACK_SDK -> {
                // FEEDBACK_SDK ignores the Env setting and counts as test exactly when the build
                // is debuggable.
                BasicConfig.getInstance().isDebuggable
            }

            else -> {
                // Every other identifier follows the shared Env URI setting.
                Env.initInstance().uriSetting.isTestEnv
            }
        }

        val isMainland = MYRegionUtils.isMainland()
        // The four branches cover every combination. For example, overseas with isTestEnv true
        // gives OVERSEAS_DEBUG, while overseas with isTestEnv false reaches the else branch.
        return when {
            isMainland && isTestEnv -> Environment.MAINLAND_DEBUG
            isMainland && !isTestEnv -> Environment.MAINLAND_RELEASE
            !isMainland && isTestEnv -> Environment.OVERSEAS_DEBUG
            else -> Environment.OVERSEAS_RELEASE
        }
    }

    /**
     * 获取指定 SDK 的完整域名配置。
     *
     * @param sdk 目标 SDK
     * @return 一个 Pair，包含结果和一个标志位：
     *         first: List<String> - 对应 SDK 的解析后域名地址列表。
     *         second: Boolean - 表示当前是否为正式环境（true 表示正式，false 表示测试）。
     */
    fun getDomainConfig(sdk: ServerIdentifier): Pair<List<String>, Boolean> {
        val env = resolveEnvironment(sdk)
        // A missing environment or identifier yields an empty list rather than an exception.
        // A debuggable build may point an identifier at other hosts (CommonPref "PREF_DOMAIN_<name>",
        // comma-separated), as Env keeps its other debug settings; release builds always use the table.
        val custom = if (BasicConfig.getInstance().isDebuggable) CommonPref.getInstance().getString("PREF_DOMAIN_${sdk.name}") else null
        val domains = custom?.takeIf { it.isNotEmpty() }?.split(",") ?: domainsByEnvironment[env]?.get(sdk) ?: emptyList()
        // Logs the final list, including any override, together with the resolved environment.
        MLog.logError(TAG, "环境 '$env' 下SDK '${sdk.name}' 的域名配置: $domains")

        // The when has no else branch, so adding an Environment value breaks compilation here
        // until the new value is classified.
        val isReleaseEnv = when (env) {
            Environment.MAINLAND_DEBUG, Environment.OVERSEAS_DEBUG -> false
            Environment.MAINLAND_RELEASE, Environment.OVERSEAS_RELEASE -> true
        }

        // The release flag depends only on the environment, so an override in a debuggable build
        // still reports release when a release environment was resolved.
        return Pair(domains, isReleaseEnv)
    }

    /**
     * 获取指定 SDK 的正式环境域名；测试环境下返回空列表。
     */
    fun getReleaseDomains(sdk: ServerIdentifier): List<String> {
        val (domains, isRelease) = getDomainConfig(sdk)
        // A debug environment returns an empty list even when the table or an override has
        // entries. For example, FEEDBACK_SDK in a debuggable build always yields an empty list
        // here.
        return if (isRelease) domains else emptyList()
    }


}
