// Stand-in for the JS-bridge annotation library (com.duowan.mobile.jsannotation): marks a method of a JS module class with the name the page calls it by.
package com.duowan.mobile.jsannotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsModuleMethod {
    String value();
}
