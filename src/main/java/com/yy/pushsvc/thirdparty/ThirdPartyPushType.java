/*
 * Names each push channel with a string constant and an int code in TokenTypeMask. It groups the
 * channels with two predicates and converts between the string and the int. Both conversions look
 * up a freshly built map, and an unknown input falls back to the yypush channel (code 0).
 */
package com.yy.pushsvc.thirdparty;

import java.util.HashMap;

public class ThirdPartyPushType {

    public static final String PUSH_TYPE_YYPUSH = "yypush";
    public static final String PUSH_TYPE_FCM = "FCM";
    public static final String PUSH_TYPE_XIAOMI = "Xiaomi";
    public static final String PUSH_TYPE_HUAWEI = "HUAWEI";
    public static final String PUSH_TYPE_UMENG = "Umeng";
    public static final String PUSH_TYPE_MEIZU = "Meizu";
    public static final String PUSH_TYPE_OTHER = "other";
    public static final String PUSH_TYPE_LOCAL = "local";
    public static final String PUSH_TYPE_VIVO = "vivo";
    public static final String PUSH_TYPE_OPPO = "OPPO";
    public static final String PUSH_TYPE_QUIC = "quic";
    public static final String PUSH_TYPE_IM = "IM";
    /**
     * The constant's name differs from its value, which is "HONOR"; lookups compare the value.
     */
    public static final String PUSH_TYPE_HONER = "HONOR";

    private static final String TAG = "ThirdPartyPushType";

    /**
     * push type mask
     */
    public class TokenTypeMask {
        public static final int TOKEN_YY = 0;
        public static final int TOKEN_UMENG = 0x4;
        public static final int TOKEN_HUAWEI = 0x2;
        public static final int TOKEN_MEIZU = 0x10;
        public static final int TOKENMASK_LOCAL = 0x101;
        public static final int TOKEN_OPPO = 32;//0x20
        public static final int TOKENMASK_QIUC = 0x100;
        public static final int TOKEN_IM = 998;
        public static final int TOKEN_HONOR = 89;
        public static final int TOKEN_XIAOMI = 1;
        public static final int TOKEN_OTHER = 999;
        public static final int TOKEN_VIVO = 64;
        public static final int TOKEN_FCM = 128;
    }

    /**
     * Matching is exact and case-sensitive, so "huawei" or null returns false; FCM and Umeng fall
     * under isThirdpartyTokenType instead.
     */
    public static boolean isSysTokenType(String type) {
        return ThirdPartyPushType.PUSH_TYPE_XIAOMI.equals(type) ||
                ThirdPartyPushType.PUSH_TYPE_HUAWEI.equals(type) ||
                ThirdPartyPushType.PUSH_TYPE_HONER.equals(type) ||
                ThirdPartyPushType.PUSH_TYPE_VIVO.equals(type) ||
                ThirdPartyPushType.PUSH_TYPE_OPPO.equals(type) ||
                ThirdPartyPushType.PUSH_TYPE_MEIZU.equals(type);
    }

    public static boolean isThirdpartyTokenType(String type) {
        return ThirdPartyPushType.PUSH_TYPE_UMENG.equals(type) ||
                ThirdPartyPushType.PUSH_TYPE_FCM.equals(type);

    }

    public static int channelToMask(String channel) {
        // A new anonymous HashMap is built on every call and queried once, so each call allocates
        // the whole table.
        Integer mask = new HashMap<String, Integer>() {
            {
                put(PUSH_TYPE_YYPUSH, TokenTypeMask.TOKEN_YY);
                put(PUSH_TYPE_XIAOMI, TokenTypeMask.TOKEN_XIAOMI);
                put(PUSH_TYPE_HUAWEI, TokenTypeMask.TOKEN_HUAWEI);
                put(PUSH_TYPE_HONER, TokenTypeMask.TOKEN_HONOR);
                put(PUSH_TYPE_UMENG, TokenTypeMask.TOKEN_UMENG);
                put(PUSH_TYPE_MEIZU, TokenTypeMask.TOKEN_MEIZU);
                put(PUSH_TYPE_OPPO, TokenTypeMask.TOKEN_OPPO);
                put(PUSH_TYPE_VIVO, TokenTypeMask.TOKEN_VIVO);
                put(PUSH_TYPE_FCM, TokenTypeMask.TOKEN_FCM);
                put(PUSH_TYPE_QUIC, TokenTypeMask.TOKENMASK_QIUC);
                put(PUSH_TYPE_LOCAL, TokenTypeMask.TOKENMASK_LOCAL);
                put(PUSH_TYPE_OTHER, TokenTypeMask.TOKEN_OTHER);
                put(PUSH_TYPE_IM, TokenTypeMask.TOKEN_IM);
            }
        }.get(channel);
        // A null or unmatched name returns 0, the same as "yypush"; for example "xiaomi" returns 0
        // because the key is "Xiaomi".
        return mask != null ? mask : TokenTypeMask.TOKEN_YY;
    }

    public static String maskToChannel(int mask) {
        // This is the inverse of the table above. The 13 codes are all distinct, so every listed
        // name survives channelToMask followed by maskToChannel unchanged.
        String channel = new HashMap<Integer, String>() {
            {
                put(TokenTypeMask.TOKEN_YY, PUSH_TYPE_YYPUSH);
                put(TokenTypeMask.TOKEN_XIAOMI, PUSH_TYPE_XIAOMI);
                put(TokenTypeMask.TOKEN_HUAWEI, PUSH_TYPE_HUAWEI);
                put(TokenTypeMask.TOKEN_HONOR, PUSH_TYPE_HONER);
                put(TokenTypeMask.TOKEN_UMENG, PUSH_TYPE_UMENG);
                put(TokenTypeMask.TOKEN_MEIZU, PUSH_TYPE_MEIZU);
                put(TokenTypeMask.TOKEN_OPPO, PUSH_TYPE_OPPO);
                put(TokenTypeMask.TOKEN_VIVO, PUSH_TYPE_VIVO);
                put(TokenTypeMask.TOKEN_FCM, PUSH_TYPE_FCM);
                put(TokenTypeMask.TOKENMASK_QIUC, PUSH_TYPE_QUIC);
                put(TokenTypeMask.TOKENMASK_LOCAL, PUSH_TYPE_LOCAL);
                put(TokenTypeMask.TOKEN_OTHER, PUSH_TYPE_OTHER);
                put(TokenTypeMask.TOKEN_IM, PUSH_TYPE_IM);
            }
        }.get(mask);
        // An unlisted code, such as 3 (the OR of Xiaomi and Huawei), returns "yypush".
        return channel != null ? channel : PUSH_TYPE_YYPUSH;
    }
}
