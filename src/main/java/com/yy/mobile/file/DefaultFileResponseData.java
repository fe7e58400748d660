/*
 * Holds the raw bytes loaded for a request; the array is stored and returned as given, without
 * copying.
 */
package com.yy.mobile.file;

public class DefaultFileResponseData implements FileResponseData {

    protected byte[] data;

    public DefaultFileResponseData(byte[] data) {
        this.data = data;
    }

    @Override
    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] getData() {
        return data;
    }
}
