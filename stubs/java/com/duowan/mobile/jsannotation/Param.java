// Stand-in for the JS-bridge annotation library (com.duowan.mobile.jsannotation): says which bridge value a parameter takes.
package com.duowan.mobile.jsannotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.PARAMETER)
public @interface Param {
    ParamType type() default ParamType.JSON_PARAM;

    ParamType value() default ParamType.JSON_PARAM;
}
