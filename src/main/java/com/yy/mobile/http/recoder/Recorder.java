/*
 * Contract for objects that store, read, clear and migrate string records under a key plus a fixed
 * suffix; each suffix constant here also keys one implementation in RecorderManager.
 */
package com.yy.mobile.http.recoder;

public interface Recorder {

    public static final String DOWNLOAD_SUFFIX = "_download";

    public static final String DOWNLOAD_MD5_SUFFIX = "_download_md5";

    public static final String UNZIP_SUFFIX = "_unzip";

    public static final String UNZIP_MD5_SUFFIX = "_unzip_md5";

    public void record(String key, String value);


    public String getRecord(String id);

    public void clearRecord(String id);

    public boolean migrate(String key);
}
