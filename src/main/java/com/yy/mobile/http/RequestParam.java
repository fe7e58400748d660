/*
 * Describes the parameters of a request, kept as separate groups (plain strings, string lists,
 * files, in-memory file data, file lists, content bodies, headers and a raw body), each with its
 * own put and get method. Three nested holders carry the data: FileWrapper for a file on disk,
 * FileData for a byte array, ByteData for a raw body. The one default method, getUrlParams, builds
 * a URL query only from getKeyValuePairs and getEncoding.
 */
package com.yy.mobile.http;

import android.util.Pair;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 请求参数
 */
public interface RequestParam extends CacheControlable {
    /**
     * Default charset for FileWrapper and FileData; getUrlParams falls back to its own "UTF-8"
     * literal instead.
     */
    static final String DEFAULT_CHARSET = "UTF-8";

    //================ addParam 添加 K-V 参数 ===================
    public void addParam(String key, String value);

    public Map<String, String> getStringParams();

    //================ putStringList 添加 Key-List<String> 参数 ===================
    public void putStringList(String key, List<String> values);

    public Map<String, List<String>> getStringLists();

    //================ putFile 上传文件 =========================
    public void putFile(String key, FileWrapper value);

    public Map<String, FileWrapper> getFiles();

    //================ putFileData 上传文件数据 =====================
    public void putFileData(String key, FileData value);

    public Map<String, FileData> getFileDataMap();

    //================ putFileList 上传批量文件 =====================
    public void putFileList(String key, List<FileWrapper> values);

    public Map<String, List<FileWrapper>> getFileListMap();

    //================ remove 移除参数 ============================
    public void remove(String name);

    public void removeKey(String name);

    //================ getEncoding 取得编码 ========================
    public String getEncoding();

    //================ putContentBody 添加ContentBody =============
    public void putContentBody(String name, final ContentBody contentbody);

    public Map<String, ContentBody> getContentBodies();

    //================ addHeader 添加请求的Http头 =========================
    public void addHeader(final String name, final String value);

    //================ getBoundary 取得分界符 ===================
    public String getBoundary();

    /**
     * Describes a file on disk to upload; contentType stays null unless the three- or
     * four-argument constructor sets it.
     */
    public static class FileWrapper {
        private File file;
        private String fileName;
        private String contentType;
        /**
         * Only the four-argument constructor replaces this default.
         */
        private String charset = DEFAULT_CHARSET;

        public FileWrapper(File file, String fileName) {
            this.file = file;
            this.fileName = fileName;
        }

        public FileWrapper(File file, String fileName, String contentType) {
            this(file, fileName);
            this.contentType = contentType;
        }

        public FileWrapper(File file, String fileName, String contentType, String charset) {
            this(file, fileName, contentType);
            this.charset = charset;
        }

        public String getContentType() {
            return contentType;
        }

        public String getCharset() {
            return charset;
        }

        public File getFile() {
            return file;
        }

        public String getFileName() {
            // A null file name is reported as "nofilename" rather than null.
            return fileName != null ? fileName : "nofilename";
        }
    }

    /**
     * Same shape as FileWrapper but holds the bytes in memory; each constructor stores the array
     * reference it is given.
     */
    public static class FileData {
        private byte[] data;
        private String fileName;
        private String contentType;
        private String charset = DEFAULT_CHARSET;

        public FileData(byte[] data, String fileName) {
            this.data = data;
            this.fileName = fileName;
        }

        public FileData(byte[] data, String fileName, String contentType) {
            this.data = data;
            this.contentType = contentType;
            this.fileName = fileName;
        }

        public FileData(byte[] data, String fileName, String contentType, String charset) {
            this.data = data;
            this.contentType = contentType;
            this.fileName = fileName;
            this.charset = charset;
        }

        public String getContentType() {
            return contentType;
        }

        public String getCharset() {
            return charset;
        }

        public byte[] getData() {
            return data;
        }

        public String getFileName() {
            // As in FileWrapper, a null name becomes "nofilename".
            return fileName != null ? fileName : "nofilename";
        }
    }

    /**
     * 返回普通的key-value对儿
     */
    public List<Pair<String,String>> getKeyValuePairs();

    /**
     * The key-value pairs as a URL query ("a=1&b=2"), encoded with getEncoding().
     */
    default String getUrlParams() {
        StringBuilder sb = new StringBuilder();
        // A null encoding falls back to UTF-8; getEncoding is called again for the value, so it
        // should return the same thing both times.
        String enc = getEncoding() != null ? getEncoding() : "UTF-8";
        try {
            for (Pair<String, String> pair : getKeyValuePairs()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are form-encoded and a null value becomes an empty string, e.g.
                // pairs (a, "1 2") and (b, null) give "a=1+2&b=".
                sb.append(java.net.URLEncoder.encode(pair.first, enc)).append('=')
                        .append(java.net.URLEncoder.encode(pair.second == null ? "" : pair.second, enc));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // An encoding name that Java does not support surfaces as an unchecked
            // IllegalArgumentException wrapping the original exception.
            throw new IllegalArgumentException(e);
        }
        return sb.toString();
    }

    /**
     * Wraps a raw body array as given, with no copy or length check.
     */
    public static class ByteData {
        private byte[] data;

        public ByteData(byte[] data){
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }
    }

    /**
     * 设置和取得请求Body的数据
     */
    public void setBody(ByteData data);
    public ByteData getBody();
}
