package com.yy.luoxi.database.bridge

/**
 * MrDbBridge
 *
 * Description: Database Bridge
 */
interface MrDbBridge {
    /**
     * 打开數據庫
     */
    fun open()

    /**
     * 执行sql
     * 执行结果可以通过 resultCallback回调获取
     * @param sqls sql 列表
     * @param resultCallback sql 执行结果
     */
    fun execSql(sqls: List<String>, resultCallback: ((MrDbBridgeResult) -> Unit)? = null)

    /**
     * 關閉數據庫
     */
    fun close()
}
