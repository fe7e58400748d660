// Stand-in for the JS-bridge annotation library (com.duowan.mobile.jsannotation): marks a plugin's JS set-up method.
package com.duowan.mobile.jsannotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface PluginInit {
}
