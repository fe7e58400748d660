// Stand-in for the JS-bridge annotation library (com.duowan.mobile.jsannotation), which no registry serves:
// marks a method that a page can call as module.methodName. The binders in js/binder are written by hand.
package com.duowan.mobile.jsannotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface JsMethod {
    String module();

    String methodName();

    String description() default "";
}
