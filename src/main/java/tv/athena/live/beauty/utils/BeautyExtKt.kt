/*
 * Helpers that turn beauty state into strings for cache keys, URLs and report codes. They also
 * pass return codes to a reporting service looked up through Axis, and do nothing when that
 * service is not registered.
 */
package tv.athena.live.beauty.utils

import tv.athena.core.axis.Axis
import tv.athena.live.beauty.core.api.bean.BeautyDataReadyState
import tv.athena.live.beauty.core.api.bean.BeautyEnv
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.api.channel.IChannelConfig
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.core.effect.EffectDataType
import tv.athena.live.beauty.innovation.adapter.api.ISMHiidoReportApi

/**
 * Builds the key from the distinct positive type ids in ascending order, each prefixed by an
 * underscore; for example, ids 3, 1, 0 and 3 give "_1_3". In BDGASSIST mode the simple face effect
 * id is written as 1.
 */
fun Map<EffectDataType, BeautyDataReadyState>.buildEffectTypeKey(beautyMode: BeautyMode): String {
    return StringBuilder().apply {
        this@buildEffectTypeKey.map { it.key.typeId }
            .toSet()
            .filter { it > 0 } // 只保留大于 0 的类型
            .sorted()
            .forEach {
                // BDGASSIST 模式下简单仿妆按类型 1 处理
                if (it == EffectDataType.SimpleFaceEffect.typeId && beautyMode == BeautyMode.BDGASSIST) {
                    append("_1")
                } else {
                    append("_$it")
                }
            }
    }.toString()
}

/**
 * A TEST env starts from testHost and any other env from productHost. A non-empty ovoBaseUrl on
 * the env still overrides either one.
 */
fun IChannelConfig.resolveHostUrl(env: BeautyEnv): String {
    val defUrl = if (env is BeautyEnv.TEST) testHost else productHost
    // 如果 env 也配置了 ovoBaseUrl，则使用 env 的，否则使用 IChannelConfig 的
    return env.getOvoBaseUrlOrDefault(defUrl)
}

/**
 * A null or empty locale gives an empty string rather than pre alone, and "zh" is written as "cn";
 * for example, "en" with pre "x" gives "x/en".
 */
fun String?.appendLocale(pre: String): String {
    return if (this.isNullOrEmpty()) {
        ""
    } else if (this == "zh") {
        "$pre/cn"
    } else {
        "$pre/$this"
    }
}

/**
 * Null is handled like any other non-Failure result and ends in "_timeout". Empty info entries are
 * skipped; for example, a Failure with errorCode 7 and info ["a", ""] gives "failure_a_7".
 */
fun <T> Result<T>?.resultCode(appendInfo: Array<String>? = null): String {
    if (this is Result.Success) {
        return "success"
    }
    return StringBuilder("failure").apply {
        appendInfo?.run {
            if (isEmpty()) {
                return@run
            }
            forEach {
                if (it.isNotEmpty()) {
                    append("_$it")
                }
            }
        }
        if (this@resultCode is Result.Failure) {
            append("_$errorCode")
        } else {
            append("_timeout")
        }
    }.toString()
}

/**
 * Ignores the receiver and returns the passed map as given, including null.
 */
fun <T> Result<T>?.otherInfoOrNull(otherInfoMap: HashMap<String, String>? = null): HashMap<String, String>? = otherInfoMap

fun BeautyEnv.getOvoBaseUrlOrDefault(defUrl: String): String = ovoBaseUrl.takeIf { it.isNullOrEmpty().not() } ?: defUrl

fun BeautyEnv.getPublessBaseUrlOrDefault(defUrl: String): String = publessBaseUrl.takeIf { it.isNullOrEmpty().not() } ?: defUrl

/**
 * Sends the fixed code 50585 with zero time and a path built from hostName. moreInfo is attached
 * only when isWarn is true.
 */
internal fun reportHostPerf(
    hostName: String,
    isWarn: Boolean,
    moreInfo: HashMap<String, String>?
) {
    Axis.getService(ISMHiidoReportApi::class.java)?.reportReturnCode(
        50585,
        "android/live/beauty/perf/$hostName",
        0,
        if (isWarn) "1" else "0",
        if (isWarn) moreInfo else null,
    )
}

fun reportCode(scode: Int, uri: String, timeConsumption: Long, code: String, moreinfo:HashMap<String,String>?) {
    Axis.getService(ISMHiidoReportApi::class.java)?.reportReturnCode(
        scode,
        uri,
        timeConsumption,
        code,
        moreinfo
    )
}
