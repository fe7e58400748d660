/*
 * Exposes a "device" module of named JavaScript calls and routes each call to a GetLocation or
 * DeviceMethods handler held for the calling object. inject registers an object with an empty
 * handler map keyed by its identity hash, and fills the shared list of method names the first time
 * it runs. invoke finds or creates that object's map, creates the needed handler on first use and
 * caches it under its class name, then returns what the handler returns. All DeviceMethods-backed
 * names for one object share a single DeviceMethods instance. release drops the object's map and
 * calls release on each cached handler that is a JsLifecycleProvider.
 */
package com.duowan.companion.webview.js.binder;

import android.content.Context;

import com.duowan.appupdatelib.utils.CommonUtils2;
import com.duowan.companion.webview.method.device.DeviceMethods;
import com.duowan.companion.webview.method.device.GetLocation;
import com.yy.mobile.js.JsApiParam;
import com.yy.mobile.js.JsBinder;
import com.yy.mobile.js.JsLifecycleProvider;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One binder serves many bound objects at once; per-object state lives only in bindObjs, while the
 * method name list is shared by all of them.
 */
public class device$$Binder implements JsBinder {

    /**
     * Stays null until the first inject, so contains answers false for every name before then;
     * once filled it is never rebuilt or cleared, even by release.
     */
    private List<String> methods;
    // Method instances per bound object, keyed by the object's identity hash
    private Map<Integer, Map<String, Object>> bindObjs;

    /**
     * Calling this again for an object already present keeps its existing map, so handlers cached
     * by earlier invoke calls survive a repeated inject.
     */
    @Override
    public void inject(Object obj) {
        // Created here and nowhere else; invoke writes to this map directly when no entry is
        // found, so it relies on inject having run at least once before.
        if (bindObjs == null)
            bindObjs = new ConcurrentHashMap<>();
        // Identity hash rather than hashCode, so objects that override equals or hashCode still
        // get entries by identity alone.
        Integer key = System.identityHashCode(obj);
        if (!bindObjs.containsKey(key)) {
            Map<String, Object> value = new ConcurrentHashMap<>();
            bindObjs.put(key, value);
        }
        // The names here and the branches in invoke match one for one, so a name for which
        // contains is true always reaches a handler rather than the error string.
        if (methods == null) {
            methods = new CopyOnWriteArrayList<>();
            methods.add("getLocation");
            methods.add("appVersion");
            methods.add("appBuild");
            methods.add("hdid");
            methods.add("systemName");
            methods.add("systemVersion");
            methods.add("networkStatus");
            methods.add("deviceMac");
            methods.add("deviceName");
            methods.add("imei");
            methods.add("deviceInfo");
        }

    }

    @Override
    public String getModuleName() {
        return "device";
    }

    @Override
    public boolean contains(String methodName) {
        // The null check covers calls made before any inject.
        return methods != null && methods.contains(methodName);
    }

    /**
     * Each branch repeats the same steps: find or make the object's map, create the handler if
     * absent, then call the handler with jsCallback only; param is not passed to any handler.
     */
    @Override
    @SuppressWarnings("unchecked")
    public String invoke(Object obj, String methodName, String param, IApiModule.IJSCallback jsCallback,
            JsApiParam jsApiParam) {
        // A null name returns null, which callers can tell apart from the error string returned
        // for an unknown name.
        if (methodName == null) return null;
        if ("getLocation".equals(methodName)) {
            // A null result means the object was never injected or has since been released; a
            // fresh map is then stored, so later calls for the same object reuse it.
            Map<String, Object> methodsMap = (Map<String, Object>) CommonUtils2.getByIdentity(obj, bindObjs);
            if (methodsMap == null) {
                Integer identity = System.identityHashCode(obj);
                Map<String, Object> value = new ConcurrentHashMap<>();
                bindObjs.put(identity, value);
                methodsMap = value;
            }
            // GetLocation is cached under its class name, so it is built on the first getLocation
            // call for this object and reused on every later one until release.
            if (methodsMap.get(GetLocation.class.getName()) == null) {
                methodsMap.put(GetLocation.class.getName(), new GetLocation());
            }
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                Context context = (Context) jsApiParam.getContextHolder().get();
            }
            // The handler's return value is passed back unchanged; asynchronous results, if any,
            // go through jsCallback.
            return ((GetLocation) methodsMap.get(GetLocation.class.getName())).invoke(jsCallback);
        }
        if ("appVersion".equals(methodName)) {
            Map<String, Object> methodsMap = (Map<String, Object>) CommonUtils2.getByIdentity(obj, bindObjs);
            if (methodsMap == null) {
                Integer identity = System.identityHashCode(obj);
                Map<String, Object> value = new ConcurrentHashMap<>();
                bindObjs.put(identity, value);
                methodsMap = value;
            }
            // DeviceMethods shares one key across nine names: if appVersion runs first it creates
            // the instance, and a later appBuild on the same object finds it and reuses it.
            if (methodsMap.get(DeviceMethods.class.getName()) == null) {
                methodsMap.put(DeviceMethods.class.getName(), new DeviceMethods());
            }
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                Context context = (Context) jsApiParam.getContextHolder().get();
            }
            return ((DeviceMethods) methodsMap.get(DeviceMethods.class.getName())).appVersion(jsCallback);
        }
        if ("appBuild".equals(methodName)) {
            Map<String, Object> methodsMap = (Map<String, Object>) CommonUtils2.getByIdentity(obj, bindObjs);
            if (methodsMap == null) {
                Integer identity = System.identityHashCode(obj);
                Map<String, Object> value = new ConcurrentHashMap<>();
                bindObjs.put(identity, value);
                methodsMap = value;
            }
            if (methodsMap.get(DeviceMethods.class.getName()) == null) {
                methodsMap.put(DeviceMethods.class.getName(), new DeviceMethods());
            }
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                Context context = (Context) jsApiParam.getContextHolder().get();
            }
            // Same cached DeviceMethods as appVersion; only the method called differs.
            return ((DeviceMethods) methodsMap.get(DeviceMethods.class.getName())).appBuild(jsCallback);
        }
        if ("hdid".equals(methodName)) {
            Map<String, Object> methodsMap = (Map<String, Object>) CommonUtils2.getByIdentity(obj, bindObjs);
            if (methodsMap == null) {
                Integer identity = System.identityHashCode(obj);
                Map<String, Object> value = new ConcurrentHashMap<>();
                bindObjs.put(identity, value);
                methodsMap = value;
            }
            if (methodsMap.get(DeviceMethods.class.getName()) == null) {
                methodsMap.put(DeviceMethods.class.getName(), new DeviceMethods());
            }
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                Context context = (Context) jsApiParam.getContextHolder().get();
            }
            // The exposed name hdid is served by getHdid, so the JavaScript name and the handler
            // method name differ here.
            return ((DeviceMethods) methodsMap.get(DeviceMethods.class.getName())).getHdid(jsCallback);
        }
        if ("systemName".equals(methodName)) {
            Map<String, Object> methodsMap = (Map<String, Object>) CommonUtils2.getByIdentity(obj, bindObjs);
            if (methodsMap == null) {
                Integer identity = System.identityHashCode(obj);
                Map<String, Object> value = new ConcurrentHashMap<>();
                bindObjs.put(identity, value);
                methodsMap = value;
            }
            if (methodsMap.get(DeviceMethods.class.getName()) == null) {
                methodsMap.put(DeviceMethods.class.getName(), new DeviceMethods());
            }
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                Context context = (Context) jsApiParam.getContextHolder().get();
            }
            // From here to deviceInfo each branch differs only in the DeviceMethods method it
            // calls.
            return ((DeviceMethods) methodsMap.get(DeviceMethods.class.getName())).systemName(jsCallback);
        }
        if ("systemVersion".equals(methodName)) {
            Map<String, Object> methodsMap = (Map<String, Object>) CommonUtils2.getByIdentity(obj, bindObjs);
            if (methodsMap == null) {
                Integer identity = System.identityHashCode(obj);
                Map<String, Object> value = new ConcurrentHashMap<>();
                bindObjs.put(identity, value);
                methodsMap = value;
            }
            if (methodsMap.get(DeviceMethods.class.getName()) == null) {
                methodsMap.put(DeviceMethods.class.getName(), new DeviceMethods());
            }
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                Context context = (Context) jsApiParam.getContextHolder().get();
            }
            return ((DeviceMethods) methodsMap.get(DeviceMethods.class.getName())).systemVersion(jsCallback);
        }
        if ("networkStatus".equals(methodName)) {
            Map<String, Object> methodsMap = (Map<String, Object>) CommonUtils2.getByIdentity(obj, bindObjs);
            if (methodsMap == null) {
                Integer identity = System.identityHashCode(obj);
                Map<String, Object> value = new ConcurrentHashMap<>();
                bindObjs.put(identity, value);
                methodsMap = value;
            }
            if (methodsMap.get(DeviceMethods.class.getName()) == null) {
                methodsMap.put(DeviceMethods.class.getName(), new DeviceMethods());
            }
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                Context context = (Context) jsApiParam.getContextHolder().get();
            }
            return ((DeviceMethods) methodsMap.get(DeviceMethods.class.getName())).networkStatus(jsCallback);
        }
        if ("deviceMac".equals(methodName)) {
            Map<String, Object> methodsMap = (Map<String, Object>) CommonUtils2.getByIdentity(obj, bindObjs);
            if (methodsMap == null) {
                Integer identity = System.identityHashCode(obj);
                Map<String, Object> value = new ConcurrentHashMap<>();
                bindObjs.put(identity, value);
                methodsMap = value;
            }
            if (methodsMap.get(DeviceMethods.class.getName()) == null) {
                methodsMap.put(DeviceMethods.class.getName(), new DeviceMethods());
            }
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                Context context = (Context) jsApiParam.getContextHolder().get();
            }
            return ((DeviceMethods) methodsMap.get(DeviceMethods.class.getName())).deviceMac(jsCallback);
        }
        if ("deviceName".equals(methodName)) {
            Map<String, Object> methodsMap = (Map<String, Object>) CommonUtils2.getByIdentity(obj, bindObjs);
            if (methodsMap == null) {
                Integer identity = System.identityHashCode(obj);
                Map<String, Object> value = new ConcurrentHashMap<>();
                bindObjs.put(identity, value);
                methodsMap = value;
            }
            if (methodsMap.get(DeviceMethods.class.getName()) == null) {
                methodsMap.put(DeviceMethods.class.getName(), new DeviceMethods());
            }
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                Context context = (Context) jsApiParam.getContextHolder().get();
            }
            return ((DeviceMethods) methodsMap.get(DeviceMethods.class.getName())).deviceName(jsCallback);
        }
        if ("imei".equals(methodName)) {
            Map<String, Object> methodsMap = (Map<String, Object>) CommonUtils2.getByIdentity(obj, bindObjs);
            if (methodsMap == null) {
                Integer identity = System.identityHashCode(obj);
                Map<String, Object> value = new ConcurrentHashMap<>();
                bindObjs.put(identity, value);
                methodsMap = value;
            }
            if (methodsMap.get(DeviceMethods.class.getName()) == null) {
                methodsMap.put(DeviceMethods.class.getName(), new DeviceMethods());
            }
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                Context context = (Context) jsApiParam.getContextHolder().get();
            }
            // The imei name calls imei on the same shared instance.
            return ((DeviceMethods) methodsMap.get(DeviceMethods.class.getName())).imei(jsCallback);
        }
        if ("deviceInfo".equals(methodName)) {
            Map<String, Object> methodsMap = (Map<String, Object>) CommonUtils2.getByIdentity(obj, bindObjs);
            if (methodsMap == null) {
                Integer identity = System.identityHashCode(obj);
                Map<String, Object> value = new ConcurrentHashMap<>();
                bindObjs.put(identity, value);
                methodsMap = value;
            }
            if (methodsMap.get(DeviceMethods.class.getName()) == null) {
                methodsMap.put(DeviceMethods.class.getName(), new DeviceMethods());
            }
            if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
                Context context = (Context) jsApiParam.getContextHolder().get();
            }
            return ((DeviceMethods) methodsMap.get(DeviceMethods.class.getName())).deviceInfo(jsCallback);
        }
        // Reached only for non-null names outside the list, since every listed name returns from
        // its own branch above.
        return "error:not match the method";
    }

    /**
     * Undoes inject for one object; an object with no entry, or a call before any inject, does
     * nothing.
     */
    @Override
    public void release(Object obj) {
        if (bindObjs != null) {
            Integer identity = System.identityHashCode(obj);
            // Looked up by the same identity hash used in inject and invoke, so only the exact
            // object passed to inject matches.
            Map<String, Object> bindObj = bindObjs.get(identity);
            if (bindObj != null) {
                // The entry is removed before its handlers are released, so a later invoke for
                // this object builds a new map and new handlers instead of reusing released ones.
                bindObjs.remove(identity);
                // A DeviceMethods shared by several names is a single map value, so it is released
                // once, not once per name.
                for (Object o : bindObj.values()) {
                    // Handlers that do not implement JsLifecycleProvider are dropped from the map
                    // without any release call.
                    if (o != null && o instanceof JsLifecycleProvider) {
                        ((JsLifecycleProvider) o).release();
                    }
                }
            }
        }
    }
}
