package com.alibaba.android.arouter.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the forked ARouter's documentation annotation (the fork is not served): what a
 * route parameter is, an example link and the first version that has it.
 */
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
public @interface AutowiredDoc {
    String desc() default "";

    String eg() default "";

    String minVer() default "";
}
