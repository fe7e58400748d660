package com.yy.mobile.reactnative.bundlemanager.parser

/**
 * Bundle加载的阶段，用于回调给业务上层
 */
enum class BundleLoadStage {

    /**
     * 开始加载
     */
    Start,

    /**
     * 开始解压，磁盘io
     */
    StartUnpack,

    /**
     * 结束解压
     */
    EndUnpack,

    /**
     * 解析Bundle配置
     */
    ParseBundle,

    /**
     * 复制Bundle
     */
    CopyBundle,

    /**
     * 校验Bundle
     */
    VerifyBundle,

    /**
     * 开始加载脚本
     */
    StartLoadScript,

    /**
     * 结束加载脚本
     */
    EndLoadScript,

    /**
     * 整个加载真正结束
     */
    End,
}
