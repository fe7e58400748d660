package com.alibaba.android.arouter.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the forked ARouter's plugin annotation (the fork is not served): marks the field
 * that ARouter.inject fills with the module's route table (IPluginInitalizer).
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.CLASS)
public @interface PluginInitalizer {
}
