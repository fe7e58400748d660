package com.yy.pushsvc.thirdparty;

import org.json.JSONObject;

/**
 * Tells a Baidu cloud push message (a channel the SDK no longer starts: OptionConfig's setOptUseBdPush is kept for its
 * callers only) from the push SDK's own: Baidu's messages carry the app's content under "custom_content".
 */
final class PushMsgCheckHelper {
    private static final String BD_CUSTOM_CONTENT = "custom_content";

    private PushMsgCheckHelper() {
    }

    static boolean isBdPush(String content) {
        try {
            return new JSONObject(content).has(BD_CUSTOM_CONTENT);
        } catch (Throwable e) {
            return false;
        }
    }

    /** The content a Baidu message carries, or null when it carries none. */
    static String parseBdPush(String content) {
        try {
            Object custom = new JSONObject(content).opt(BD_CUSTOM_CONTENT);
            return custom == null ? null : custom.toString();
        } catch (Throwable e) {
            return null;
        }
    }
}
