/*
 * Describes a business bundle read by Gson, adding a common version, an extra version string, a
 * rule id and a numeric start mode to the shared bundle fields. getStartMode turns that number
 * into the StartMode enum, and toLogString prints only these added fields, not the inherited ones.
 */
package com.yy.mobile.reactnative.manager.request.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class BizBundle extends RnBundleInfo {
    @SerializedName("commonVersion")
    public String commonVersion;
    @SerializedName("versionExtra")
    public String ext;
    @SerializedName("ruleId")
    public int ruleId;

    @SerializedName("startMode")
    public int startMode;

    /**
     * 获取启动方式
     */
    public StartMode getStartMode() {
        // Maps 1 to START_INIT, 2 to START_NEED, 3 to START_BACK and 4 to
        // START_NEED_SUPT_PRE_DOWNLOAD; 0, which Gson leaves in place when the field is absent,
        // and any other number also give START_NEED.
        if (startMode == 1) {
            return StartMode.START_INIT;
        } else if (startMode == 2) {
            return StartMode.START_NEED;
        } else if (startMode == 3) {
            return StartMode.START_BACK;
        } else if (startMode == 4) {
            return StartMode.START_NEED_SUPT_PRE_DOWNLOAD;
        } else {
            return StartMode.START_NEED;
        }
    }

    public String toLogString() {
        return "BizBundle{" +
                "ruleId=" + ruleId +
                ", commonVersion='" + commonVersion + '\'' +
                ", startMode=" + startMode +
                ", ext='" + ext + '\'' +
                '}';
    }

    public enum StartMode {
        /**
         * 启动加载
         */
        START_INIT(1, "启动加载"),
        /**
         * 按需加载
         */
        START_NEED(2, "按需加载"),
        /**
         * 后台启动
         */
        START_BACK(3, "后台启动"),
        /**
         * 支持预热的按需加载
         */
        START_NEED_SUPT_PRE_DOWNLOAD(4, "支持预热的按需加载");

        /**
         * Holds the same number that getStartMode maps to this constant, although getStartMode
         * compares the raw field and never reads this value.
         */
        public int value;
        public String desp;

        StartMode(int value, String desp) {
            this.value = value;
            this.desp = desp;
        }
    }

}
