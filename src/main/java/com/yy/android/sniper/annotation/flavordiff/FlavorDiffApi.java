package com.yy.android.sniper.annotation.flavordiff;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an interface whose implementation differs between build flavors.
 */
@Retention(RetentionPolicy.CLASS)
public @interface FlavorDiffApi {
}
