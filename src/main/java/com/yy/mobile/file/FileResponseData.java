package com.yy.mobile.file;

/**
 * Raw bytes returned by loadData and passed to setResponseData.
 */
public interface FileResponseData {

    /**
     * Set data
     *
     * @param data
     */
    void setData(byte[] data);

    /**
     * get data
     *
     * @return
     */
    byte[] getData();

}
