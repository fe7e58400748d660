/*
 * OkHttp Callback that must also return a string tag.
 */
package com.yy.torlenor.callback;

import okhttp3.Callback;

public interface IUDBCallback extends Callback {
    String getTag();
}
