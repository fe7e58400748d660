/*
 * Lets a holder have its CacheController set and read.
 */
package com.yy.mobile.http;

public interface CacheControlable {
    void setCacheController(CacheController cc);

    CacheController getCacheController();
}
