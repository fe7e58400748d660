/*
 * Common bundle record that adds nothing to RnBundleInfo and keeps its toString.
 */
package com.yy.mobile.reactnative.manager.request.data;

import androidx.annotation.Keep;

/**
 * <p> 通用bundle数据类
 */
@Keep
public class CommonBundle extends RnBundleInfo {

    @Override
    public String toString() {
        return super.toString();
    }
}
