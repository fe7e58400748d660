/*
 * Single no-argument callback method; implementations receive no data.
 */
package com.yy.mobile.http;

public interface RequestStartListener {

    void onStart();

}
