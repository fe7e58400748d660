package com.yy.mobile.proxy;

import com.yy.mobile.proxy.base.ClassInvocationStub;
import com.yy.mobile.proxy.base.IExceptionHandler;
import com.yy.mobile.proxy.base.IInjector;

import java.util.HashMap;
import java.util.Map;

/**
 * 系统 API 替换管理类。<br/>
 * 通过该类，可以将一些系统 Service 替换成指定的代理实例代理。<br/>
 * 这样不但可以实现 API Hook（行为观察），而且可以做到 API 拦截甚至替换（行为修改）。
 *
 */
public class ProxyManager {

    private static final String TAG = "ProxyManager";

    // Service names
    public static final String SERVICE_AMS = "AMS";
    public static final String SERVICE_ATM = "ATM";
    public static final String SERVICE_PMS = "PMS";
    public static final String SERVICE_MIDI_MANAGER = "MidiManager";
    public static final String SERVICE_LIBCORE_OS = "LibCore_os";

    /**
     * 进程内所有的 Hook Stub。<br/>
     * Map&lt;name, stub&gt;
     */
    private static final Map<String, ClassInvocationStub> stubs = new HashMap<>();

    /**
     * 注册 Hook Stub。<br/>
     * 注册后可以通过 {@link #getInjector(String)} 获取到 {@link IInjector}，
     * 并使用 {@link IInjector#addHook(com.yy.mobile.proxy.base.MethodHook)} 添加 hook method。
     * @param name
     * @param classInvocationStub
     */
    public static void register(String name, ClassInvocationStub classInvocationStub) {
        // Registering again under the same name replaces the earlier stub in the map; the earlier
        // stub's install state is left as it was.
        stubs.put(name, classInvocationStub);
    }

    /**
     * 启动所有已启用的 Hook Stub。
     */
    public static void startAll() {
        // HashMap order is used, so stubs install in no fixed order, regardless of registration
        // order.
        for (String key : stubs.keySet()) {
            ClassInvocationStub stub = stubs.get(key);
            // Disabled stubs are skipped. An exception from install propagates and stops the stubs
            // not yet visited.
            if (stub != null && stub.isEnabled()) {
                stub.install();
            }
        }
    }

    /**
     * 明确的启动指定的 Hook Stub。
     * @param name
     */
    public static void start(String name) {
        ClassInvocationStub stub = stubs.get(name);
        if (stub != null && stub.isEnabled()) {
            stub.install();
        }
    }

    /**
     * 获取到已注册的 Hook Stub。
     * @param name
     * @return
     */
    public static IInjector getInjector(String name) {
        // Returns null when nothing is registered under this name.
        return stubs.get(name);
    }

    public static void release() {
    }

    /**
     * 安全的启动所有注册的 Hook Stub，忽略启动时的异常。
     */
    public static void startAllSafely() {
        // isEnabled is not consulted here, so every registered stub installs. A failing install
        // only skips that stub.
        for (ClassInvocationStub classInvocationStub : stubs.values()) {
            try {
                classInvocationStub.install();
            } catch (Throwable e) {
                continue;
            }
        }
    }

    public static void setExceptionHandler(IExceptionHandler exceptionHandler) {
        // The handler is static and shared by every stub in the process.
        ClassInvocationStub.setExceptionHandler(exceptionHandler);
    }
}
