/*
 * Contract for a cache key: the raw source it names and a hashed form of that source.
 */
package com.yy.mobile.disk.diskLru;

public interface GiftKey {
    String getHashKey();

    String getSource();
}
