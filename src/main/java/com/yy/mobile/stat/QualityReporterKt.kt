/*
 * Top-level helpers that Java sees as QualityReporterKt static methods, forwarding to
 * QualityReporter's companion.
 */
@file:JvmName("QualityReporterKt")

package com.yy.mobile.stat

fun Quality.reportQualityProps(map: Map<String, String>?) {
    QualityReporter.report(this, map)
}

fun reportQualityKeys(quality: Quality, vararg propsVal: String?) {
    QualityReporter.reportWithKeys(quality, *propsVal)
}
