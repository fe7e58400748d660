/*
 * Checks an OrangeFilter param type code: values -1 to 7 are returned unchanged, and any other
 * value is logged with the param name and turned into -1.
 */
package tv.athena.live.videoeffect.api.util

object EffectParamsTypeUtil {
    private val TAG = "EffectParamsTypeUtil"

    /**
     * 校验OFP_ParamType，-1到7原样返回，其余类型返回-1
     */
    fun convertParamType(paramsName: String, paramType: Int): Int {
        return when (paramType) {
            -1 -> -1
            0 -> 0
            1 -> 1
            2 -> 2
            3 -> 3
            4 -> 4
            5 -> 5
            6 -> 6
            7 -> 7
            else -> {
                //各种异常类型
                LogWrapper.logError(TAG, "paramsConvert error paramsName:$paramsName OFP_ParamType:$paramType")
                -1
            }
        }
    }

}
