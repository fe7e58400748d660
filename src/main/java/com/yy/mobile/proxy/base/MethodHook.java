package com.yy.mobile.proxy.base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 方法拦截抽象实现。
 */
public abstract class MethodHook {
    /**
     * 得到方法名。
     */
    public abstract String getHookName();

    /**
     * 对处理结果的拦截。<br/>
     * 如果 {@link #beforeInvoke} 返回非 null 值，则该拦截不工作。
     *
     * @return 真正的返回结果。
     */
    public Object onResult(Object result) {
        // Receives the original call's return value and may replace it. Not reached when
        // beforeInvoke returns non-null.
        return result;
    }

    /**
     * 处理之前的拦截。
     * @param object 作用对象。
     * @param method 作用方法。
     * @param params 方法的参数。
     *
     * @return 如果非 {@code null} 则不进行真正的该代理方法的调用。
     */
    public Object beforeInvoke(Object object, Method method, Object[] params) {
        // null means "continue to the original", so a hook cannot short-circuit a call with a null
        // result through this method.
        return null;
    }

    /**
     * 真正的方法调用。<br/>
     * 默认直接调用 {@code method.invoke(object, params);}。<br/>
     * <strong>注意：</strong>可以通过执行代理对象的方法再次触发该代理的调用。
     * 子类的该方法一般不用直接提供，因为如上述注意
     *
     * @param object 作用对象。
     * @param method 作用方法。
     * @param params 方法的参数。
     * @return method.invoke
     * @throws IllegalAccessException    if this {@code Method} object
     *                                   is enforcing Java language access control and the underlying
     *                                   method is inaccessible.
     * @throws IllegalArgumentException  if the method is an
     *                                   instance method and the specified object argument
     *                                   is not an instance of the class or interface
     *                                   declaring the underlying method (or of a subclass
     *                                   or implementor thereof); if the number of actual
     *                                   and formal parameters differ; if an unwrapping
     *                                   conversion for primitive arguments fails; or if,
     *                                   after possible unwrapping, a parameter value
     *                                   cannot be converted to the corresponding formal
     *                                   parameter type by a method invocation conversion.
     * @throws InvocationTargetException if the underlying method
     *                                   throws an exception.
     */
    public Object invokeOriginal(Object object, Method method, Object[] params) throws InvocationTargetException, IllegalAccessException {
        // object is the unwrapped target, so this call does not re-enter the proxy. Target
        // exceptions arrive wrapped in InvocationTargetException.
        return method.invoke(object, params);
    }

    public boolean isHookEnabled() {
        // Returning false makes the stub call the target directly, bypassing beforeInvoke and
        // onResult.
        return true;
    }
}
