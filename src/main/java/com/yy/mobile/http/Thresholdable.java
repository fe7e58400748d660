/*
 * Pairs a type name with an integer threshold; DEFAULT_TYPE covers every type.
 */
package com.yy.mobile.http;

public interface Thresholdable {
    /**
     * 类型阈值名称
     */
    String getName();

    /**
     * 类型阈值大小
     */
    int getThreshold();

    /**
     * 所有类型
     */
    String DEFAULT_TYPE = "DEFAULT";

}
