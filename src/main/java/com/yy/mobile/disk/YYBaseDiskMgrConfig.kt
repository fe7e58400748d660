package com.yy.mobile.disk

/**
 * As a data class, two configs are equal only when all fields match. forceUse is false unless
 * given.
 */
data class YYBaseDiskMgrConfig(
    val isOpen: Boolean, //开启磁盘控制

    val timerDuration: Long, //定时器扫描硬盘空间数据周期
    val limitDefalutMaxSize: Int,
    val limitDefalutMaxSizeVip: Int, // VIP
    val pluginSize: Int, //磁盘占用率 告警值  0-1
    val thresholdMap: Map<String, Double>, //各个类监控文件自身大小 告警值 0-1

    val forceUse: Boolean = false
)
