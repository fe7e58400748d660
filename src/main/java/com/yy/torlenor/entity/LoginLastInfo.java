/*
 * Describes a downloadable login resource: a status code and message, a LoginResourceInfo holding
 * the package md5 and download url, and a creation time. Creation times arrive as JSON texts with
 * a createTime field. setCreateTime stores one and isNewH5 compares another against it, while
 * compareLocalAndPlatform compares two such texts directly. needUpdate decides by md5 difference
 * instead of time.
 */
package com.yy.torlenor.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginLastInfo {

    private int code;
    private String message;
    private LoginResourceInfo data;
    private long createTime;
    private String filePath;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public LoginResourceInfo getData() {
        return data;
    }

    public void setData(LoginResourceInfo data) {
        this.data = data;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Takes a JSON text, not a number: {"createTime":1700} stores 1700. With malformed JSON or a
     * missing key, the previous value is kept.
     */
    public void setCreateTime(String createTime) {
        try {
            JSONObject jsonObject = new JSONObject(createTime);
            this.createTime = jsonObject.getLong("createTime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isNewH5(String platformCreateTime) {
        try {
            JSONObject jsonObject = new JSONObject(platformCreateTime);
            // The comparison is strict, so equal times return false, as does unparsable input.
            return jsonObject.getLong("createTime") > createTime;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both arguments are parsed as JSON texts and only their createTime fields are compared;
     * failure to parse either side returns false.
     */
    public boolean compareLocalAndPlatform(String localMd5, String platformMd5) {

        long localCreateTime;
        long platformCreateTime;

        try {
            JSONObject jsonObject = new JSONObject(localMd5);
            localCreateTime = jsonObject.getLong("createTime");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(platformMd5);
            platformCreateTime = jsonObject.getLong("createTime");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return platformCreateTime > localCreateTime;
    }

    public boolean needUpdate(String md5) {
        // Needs both an md5 and a url from data. It is true only when the package md5 differs from
        // the given one, so a null argument against a known md5 also counts as needing an update.
        return data != null && !TextUtils.isEmpty(data.getMd5())
                && !TextUtils.isEmpty(data.getUrl())
                && !TextUtils.equals(data.getMd5(), md5);
    }

    public String getUrl(){
        // Returns "" only when data is absent; when data is present, a null url passes through
        // unchanged, and getMd5 below behaves the same way.
        if(data == null){
            return "";
        }
        return data.getUrl();
    }


    public String getMd5(){
        if(data == null){
            return "";
        }
        return data.getMd5();
    }

    public static class LoginResourceInfo {

        private String md5;
        /**
         * url starts with a preset default, so it stays non-empty unless it is explicitly
         * replaced.
         */
        private String url="https://git.example/webs/web_static/lx_login/-/jobs/1608845/artifacts/download?file_type=archive";

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
