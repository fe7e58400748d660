/*
 * Cache that holds nothing: get and getRootDirectory return null, and every write, removal, clear
 * or flush does nothing, so a request using it never finds or stores an entry.
 */
package com.yy.mobile.http;

import java.io.File;

/**
 * 不缓存的实现
 */
public class NoCache implements Cache {
    @Override
    public void clear() {

    }

    @Override
    public Cache.Entry get(String key) {
        return null;
    }

    @Override
    public void put(String key, Cache.Entry entry) {

    }

    @Override
    public void initialize() {

    }

    @Override
    public void invalidate(String key, boolean fullExpire) {

    }

    @Override
    public void remove(String key) {

    }

    @Override
    public File getRootDirectory() {
        return null;
    }

    @Override
    public void flush() {

    }
}
