/*
 * Wraps a framework object in a JDK dynamic proxy and routes its calls through hooks chosen by
 * method name. install asks the subclass for the live object via createTarget, builds a proxy over
 * every interface ClassUtils.getAllInterfaces returns for its class, passes both to replaceTarget
 * unless skipReplace is set, then calls onInstalled. invoke looks up a MethodHook by the called
 * method's name, and any failure goes to one exception handler shared by all stubs. The hook map
 * is read on each call, so hooks added after install still apply.
 */
package com.yy.mobile.proxy.base;

import android.util.Pair;

import com.yy.mobile.proxy.utils.ClassUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于针对指定类对象（Service）代理的动态代理抽象类。
 * 其功能：
 * <ol>
 * <li>对指定类的实例进行代理</li>
 * <li>动态代理到多个自定义处理类{@link MethodHook}</li>
 * <li>提供静默开关、错误处理等功能</li>
 * </ol>
 * <p>
 * 这个动态代理是可以通过组合多个代理方法的定义拓展基本系统增加行为或观察数据的目的。
 * <p>
 * 示例：
 * <pre>
 * private class InstrumentationStub extends ClassInvocationStub {
 * &nbsp;&nbsp;@Override public Object createTarget() { … }
 * &nbsp;&nbsp;@Override public void replaceTarget(Object target, Object proxy) { … }
 * }
 * </pre>
 *
 */
public abstract class ClassInvocationStub implements InvocationHandler, IInjector {

    public static final String TAG = "ClassInvocationStub";

    /**
     * Set by each install to what createTarget returned; every proxied call, hooked or not, is
     * forwarded to this object.
     */
    private Object target;
    private Object proxy;
    /**
     * When true, install still builds the proxy and calls onInstalled but does not call
     * replaceTarget, so getProxy is usable without swapping out the original.
     */
    private boolean skipReplace = false;

    /**
     * Static, so the one handler set here serves every stub; while it is null, exceptions are only
     * unwrapped and rethrown.
     */
    private static IExceptionHandler exceptionHandler;

    public static void setExceptionHandler(IExceptionHandler exceptionHandler) {
        ClassInvocationStub.exceptionHandler = exceptionHandler;
    }

    /**
     * Keyed by getHookName, which invoke matches against Method.getName, so overloads with the
     * same name share one hook and a later hook with the same name replaces the earlier one.
     */
    private final Map<String, MethodHook> hooks = new HashMap<>();

    /**
     * 给指定的proxy方法添加hook
     * @param baseHook hook
     */
    @Override
    public void addHook(MethodHook baseHook) {
        hooks.put(baseHook.getHookName(), baseHook);
    }

    public Object getTarget() {
        return target;
    }

    public Object getProxy() {
        return this.proxy;
    }

    /**
     * 创建目标对象的代理，未设置跳过时用代理替换原目标。
     */
    public void install() {
        target = createTarget();
        // If createTarget returns null, no proxy is built and onInstalled is not called.
        if (target != null) {
            Class<?>[] interfaces = ClassUtils.getAllInterfaces(target.getClass());
            proxy = Proxy.newProxyInstance(target.getClass().getClassLoader(), interfaces, this);
            if (!skipReplace) {
                replaceTarget(target, proxy);
            }
            onInstalled();
        }
    }

    public void onInstalled() {
    }

    /**
     * 设置跳过生效部分
     *
     * @param skipReplace
     */
    public void setSkipReplace(boolean skipReplace) {
        this.skipReplace = skipReplace;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        MethodHook hook = hooks.get(method.getName());
        try {
            // 注入处理类
            if (hook != null && hook.isHookEnabled()) {
                Object result = hook.beforeInvoke(target, method, args);
                // A non-null beforeInvoke value is returned at once, skipping invokeOriginal and
                // onResult; for example, returning Boolean.FALSE makes a boolean method report
                // false without ever reaching target.
                return result != null ? result : hook.onResult(hook.invokeOriginal(target, method, args));
            } else {
                return method.invoke(target, args);
            }
        } catch (Throwable e) {
            if (exceptionHandler != null) {
                Pair<Boolean, Object> exceptionResult = exceptionHandler.handleException(method, args, e);
                // Only a returned Pair whose first is true swallows the exception; a null Pair
                // falls through to the rethrow below.
                if (exceptionResult != null && exceptionResult.first) {
                    // 返回结果不要抛出异常了
                    return exceptionResult.second;
                }
            }
            // method.invoke wraps the target's own exception in InvocationTargetException;
            // unwrapping it gives the caller the same exception the real object threw.
            throw e instanceof InvocationTargetException && e.getCause() != null ? e.getCause() : e;
        }
    }

    public abstract Object createTarget();

    public abstract void replaceTarget(Object target, Object proxy);

    /**
     * Checked by ProxyManager.start and startAll before install; install does not check it itself.
     */
    public abstract boolean isEnabled();
}
