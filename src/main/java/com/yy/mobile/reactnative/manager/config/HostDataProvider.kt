package com.yy.mobile.reactnative.manager.config

interface HostDataProvider {
    /**
     * 通用业务数据查询接口, 可根据业务定义key查询对应value
     * @param bizType 具体业务类型
     * @param key 根据bizType进一步确定的具体业务key
     */
    fun lookupValue(bizType: String, key: String): String

}
