/*
 * Single no-argument callback; UnzipTask calls onFinish after each unzip pass.
 */
package com.yy.mobile.http;

public interface UnzipListener {
    void onFinish();

}
