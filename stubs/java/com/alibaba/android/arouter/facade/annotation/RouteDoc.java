package com.alibaba.android.arouter.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the forked ARouter's documentation annotation (the fork is not served): what a
 * route is, an example link and the first version that has it.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface RouteDoc {
    String desc() default "";

    String eg() default "";

    String minVer() default "";
}
