/*
 * Adds a callback name and a second result-delivery method to the JS callback.
 */
package com.yy.mobile.util.javascript.apiModule;

public interface INewJSCallback extends IApiModule.IJSCallback{
    String getCallbackName();

    void invokeCallbackWithoutJsonParse(String result);
}
