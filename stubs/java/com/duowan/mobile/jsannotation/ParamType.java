// Stand-in for the JS-bridge annotation library (com.duowan.mobile.jsannotation): the kinds of bridge values.
package com.duowan.mobile.jsannotation;

public enum ParamType {
    JSON_PARAM, JS_PARAM, JS_CALLBACK, CONTEXT, CROSS_PROCESS_CONTEXT
}
