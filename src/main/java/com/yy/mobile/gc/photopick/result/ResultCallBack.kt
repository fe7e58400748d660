package com.yy.mobile.gc.photopick.result

/**
 * Gets an empty list whenever resultCode is not RESULT_OK.
 */
interface ResultCallBack {
    /**
     * @param resultCode 使用[Activity.RESULT_OK]表示正常
     * @param pathList  返回一个由本地存储路径组成的list
     */
    fun onResult(resultCode: Int, pathList: List<String>)
}
