/*
 * Keeps API modules in a concurrent map keyed by each module's own name. registerModule adds a
 * module, getModule looks one up, and the removal methods take entries out and call release on
 * them so they can free their resources.
 */
package com.yy.mobile.util.javascript.apiModule;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.athena.klog.api.KLog;

public class ApiModuleManager implements IApiModuleManager{
    private static final String tag = "ApiModuleManager";
    /**
     * ConcurrentHashMap lets register, lookup and removal run on different threads, but it rejects
     * null keys, so getModule(null) or removeModule(null) throws NullPointerException.
     */
    private Map<String, IApiModule> modules = new ConcurrentHashMap<>();


    public ApiModuleManager() {

    }

    @Override
    public void removeModule(String moduleName) {
        IApiModule module = modules.remove(moduleName);
        if(module != null) {
            module.release();
        }
    }

    @Override
    public void unregisterModule(IApiModule module) {
        // Releases the given module even when no entry with its name was in the map.
        modules.remove(module.moduleName());
        module.release();
    }

    @Override
    public void registerModule(IApiModule module){
        // A null or empty name is only logged. A name already present is overwritten, and the
        // earlier module is not released here.
        if(!TextUtils.isEmpty(module.moduleName())) {
            modules.put(module.moduleName(), module);
        } else {
            KLog.e(tag, "invalid module name, skip mapping.");
        }
    }

    public void releaseAll() {
        // Copies the values and clears the map before releasing, so the released modules can no
        // longer be reached through getModule while release runs.
        List<IApiModule> list = new ArrayList<>(modules.values());
        modules.clear();
        for(IApiModule module : list) {
            module.release();
        }
    }

    @Override
    public IApiModule getModule(String name) {
        return modules.get(name);
    }


}
