/*
 * Models a credential-refresh response whose payload sits in DataBean and its nested CkBean. The
 * getUpdate... accessors read through data and ck with null guards. They return null when a level
 * is missing or the value is empty, except the user state, which falls back to "1". isValid
 * combines getUid and getUpdateCredit, and getCK flattens the ck fields into a string map with an
 * expiry entry.
 */
package com.yy.torlenor.entity;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class CreditLoginRsp {

    private String rescode;
    private String resmsg;
    private DataBean data;
    private String pos;
    private String stoken;

    public String getRescode() {
        return rescode;
    }

    public void setRescode(String rescode) {
        this.rescode = rescode;
    }

    public String getResmsg() {
        return resmsg;
    }

    public void setResmsg(String resmsg) {
        this.resmsg = resmsg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getStoken() {
        return stoken;
    }

    public void setStoken(String stoken) {
        this.stoken = stoken;
    }

    public boolean isValid() {
        // Requires a non-zero parsed uid and a non-empty credential from either data.credit or
        // ck.osudb_c.
        return getUid() != 0 && !TextUtils.isEmpty(getUpdateCredit());
    }

    public long getUid() {
        // A null data object or an empty uid returns 0 before any parsing. Otherwise "10086" gives
        // 10086, while "10a" throws inside parseLong and is caught as 0.
        if (TextUtils.isEmpty(data == null ? null : data.getUid())) {
            return 0;
        }
        try {
            return Long.parseLong(data == null ? null : data.getUid());
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * 获取更新后的凭证
     */
    public String getUpdateCredit() {
        if (data == null) {
            return null;
        }
        // data.credit is preferred, and ck.osudb_c is used only when credit is null or empty;
        // empty values at both levels yield null rather than an empty string.
        if (!TextUtils.isEmpty(data.getCredit())) {
            return data.getCredit();
        }
        if (data.getCk() != null && !TextUtils.isEmpty(data.getCk().getOsudb_c())) {
            return data.getCk().getOsudb_c();
        }
        return null;
    }

    public Map<String, String> getCK() {
        // Dereferences data and its ck without checks, so both must be present. isValid alone does
        // not ensure ck exists, because the credential may come from data.credit.
        Map<String, String> ck = new HashMap<>();
        // HashMap accepts null values, so missing ck fields become null entries rather than being
        // omitted.
        ck.put("osudb_c", data.getCk().getOsudb_c());
        ck.put("osudb_uid", data.getCk().getOsudb_uid());
        ck.put("osudb_appid", data.getCk().getOsudb_appid());
        ck.put("osudb_oar", data.getCk().getOsudb_oar());
        // A positive expiry from the response is passed through as its decimal string.
        if (data.getCk().osudb_cookiesexp > 0) {
            ck.put("osudb_cookiesexp", data.getCk().osudb_cookiesexp + "");
        } else {
            // 没有过期时间时默认7天后过期
            ck.put("osudb_cookiesexp", (System.currentTimeMillis() + 7 * 86400000) + "");
        }
        return ck;
    }



    /**
     * 获取账号体系带过来的时间
     */
    public long getUpdateTimestamp() {
        // 0 stands for no timestamp when data is absent.
        if (data == null) {
            return 0;
        }
        return data.getTimestamp();
    }

    /**
     * 获取更新后的accessToken
     */
    public String getUpdateAccessToken() {
        if (data == null) {
            return null;
        }
        return data.getAccessToken();
    }

    /**
     * 获取更新后的昵称
     */
    public String getUpdateNickName() {
        if (data == null) {
            return null;
        }
        // Empty strings become null here and in the following ck getters, so callers only need a
        // null check.
        if (data.getCk() == null || TextUtils.isEmpty(data.getCk().getOsudb_nickname())) {
            return null;
        }
        return data.getCk().getOsudb_nickname();
    }

    /**
     * 获取更新后的地区信息
     */
    public String getUpdateRegion() {
        if (data == null) {
            return null;
        }
        if (data.getCk() == null || TextUtils.isEmpty(data.getCk().getOsudb_region())) {
            return null;
        }
        return data.getCk().getOsudb_region();
    }

    /**
     * 获取更新后的性别
     */
    public String getUpdateSex() {
        if (data == null) {
            return null;
        }
        if (data.getCk() == null || TextUtils.isEmpty(data.getCk().getOsudb_sex())) {
            return null;
        }
        return data.getCk().getOsudb_sex();
    }

    /**
     * 获取更新后的用户状态，没有时默认"1"
     */
    public String getUpdateUstate() {
        // Unlike the other getters, a missing user state falls back to "1" instead of null. Under
        // the "0"-means-new rule used by AccountLoginRsp, an unknown state is therefore treated as
        // not new.
        if (data == null) {
            return "1";
        }
        if (data.getCk() == null || TextUtils.isEmpty(data.getCk().getOsudb_ustate())) {
            return "1";
        }
        return data.getCk().getOsudb_ustate();
    }

    /**
     * 获取更新后的唯一编号
     */
    public String getUpdateOsudbUnum() {
        if (data == null) {
            return null;
        }
        if (data.getCk() == null || TextUtils.isEmpty(data.getCk().getOsudb_unum())) {
            return null;
        }
        return data.getCk().getOsudb_unum();
    }

    public static class DataBean {

        private String code;
        private String uid;
        private String accessToken;
        private CkBean ck;
        private String credit;
        private long timestamp;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public CkBean getCk() {
            return ck;
        }

        public void setCk(CkBean ck) {
            this.ck = ck;
        }

        public String getCredit() {
            return credit;
        }

        public void setCredit(String credit) {
            this.credit = credit;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * osudb_cookiesexp has no accessor, so getCK reads the private field directly, which Java
         * permits inside the same outer class.
         */
        public static class CkBean {

            public String getOsudb_c() {
                return osudb_c;
            }

            public void setOsudb_c(String osudb_c) {
                this.osudb_c = osudb_c;
            }

            private String osudb_c;
            private String osudb_uid;
            private String osudb_appid;
            private String osudb_oar;
            private String osudb_nickname;
            private String osudb_sex;
            private String osudb_region;
            private long osudb_cookiesexp;
            private String osudb_ustate;
            private String osudb_unum;

            public String getOsudb_uid() {
                return osudb_uid;
            }

            public void setOsudb_uid(String osudb_uid) {
                this.osudb_uid = osudb_uid;
            }

            public String getOsudb_appid() {
                return osudb_appid;
            }

            public void setOsudb_appid(String osudb_appid) {
                this.osudb_appid = osudb_appid;
            }

            public String getOsudb_oar() {
                return osudb_oar;
            }

            public void setOsudb_oar(String osudb_oar) {
                this.osudb_oar = osudb_oar;
            }

            public String getOsudb_nickname() {
                return osudb_nickname;
            }

            public void setOsudb_nickname(String osudb_nickname) {
                this.osudb_nickname = osudb_nickname;
            }

            public String getOsudb_sex() {
                return osudb_sex;
            }

            public void setOsudb_sex(String osudb_sex) {
                this.osudb_sex = osudb_sex;
            }

            public String getOsudb_region() {
                return osudb_region;
            }

            public void setOsudb_region(String osudb_region) {
                this.osudb_region = osudb_region;
            }

            public String getOsudb_ustate() {
                return osudb_ustate;
            }

            public void setOsudb_ustate(String osudb_ustate) {
                this.osudb_ustate = osudb_ustate;
            }

            public String getOsudb_unum() {
                return osudb_unum;
            }

            public void setOsudb_unum(String osudb_unum) {
                this.osudb_unum = osudb_unum;
            }
        }
    }
}
