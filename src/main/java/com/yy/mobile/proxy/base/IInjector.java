package com.yy.mobile.proxy.base;

/**
 * 注入器接口。<br/>
 * 通过该接口可以针对原系统中的某些 Native 类的某些方法进行 Hook。
 *
 */
public interface IInjector {

    /**
     * 添加方法作用点。<br/>
     * 已添加作用点，如果有同名方法，则会进行覆盖替换。
     *
     * @param baseHook 被替换的作用点。
     */
    void addHook(MethodHook baseHook);
}
