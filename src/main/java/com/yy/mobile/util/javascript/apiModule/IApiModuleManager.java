/*
 * Registration contract implemented by ApiModuleManager: add modules, remove them by instance or
 * by name, and look them up by name.
 */
package com.yy.mobile.util.javascript.apiModule;

public interface IApiModuleManager {
    /**
     * 卸载接口
     */
    void unregisterModule(IApiModule module);

    /**
     * 注册接口
     */
    void registerModule(IApiModule module);

    void removeModule(String moduleName);

    IApiModule getModule(String name);
}
