/*
 * Wraps a source string as a cache key and derives its hash key lazily as the MD5 of the source,
 * storing it in md5Key for later calls.
 */
package com.yy.mobile.disk.diskLru;

import android.text.TextUtils;

import com.yy.mobile.util.MD5Utils;

public class DefaultGiftKey implements GiftKey {

    public String source;
    public String md5Key;

    public DefaultGiftKey(String source) {
        this.source = source;
    }

    @Override
    public String getHashKey() {
        // An empty source leaves md5Key untouched, so the method returns whatever md5Key already
        // holds, null unless it was assigned directly.
        if (TextUtils.isEmpty(md5Key) && !TextUtils.isEmpty(source)) {
            md5Key = MD5Utils.md5OfString(source);
        }
        return md5Key;
    }

    @Override
    public String getSource() {
        return source;
    }
}
