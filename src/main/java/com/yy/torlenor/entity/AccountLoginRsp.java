/*
 * Holds a parsed account-login response and turns it into a UdbUserInfo. Profile values can sit
 * either in the nested CkBean or in top-level fields. The private getters and the profile setters
 * use ck when it is present and fall back to the top-level field only when ck is null, so reads
 * and writes stay on the same copy. getCredit additionally copies ck's credential into credit on
 * first use, and isValid and getUserInfo read through these accessors rather than the raw fields.
 */
package com.yy.torlenor.entity;

import android.text.TextUtils;

/**
 * 账号登录返回的数据结构
 */
public class AccountLoginRsp {

    public String code;
    /** 额外信息 */
    public ExtUIMsgBean extUIMsg;
    /**
     * May be filled lazily by getCredit from ck.osudb_c.
     */
    public String credit;
    public String accessToken;
    /** 账号体系其他数据 */
    public CkBean ck;
    /** 修改后的昵称 */
    public String nickName;
    /** 登录用户头像 */
    public String headPhoto;
    public String auto;
    public String sex;
    /** 账号体系返回的时间 */
    public long timestamp;
    /** 账号体系返回的地域 */
    public String osudb_region;
    /** 账号体系返回的用户状态 */
    public String osudb_ustate;
    /** 账号体系返回的唯一编号 */
    public String osudb_unum;
    /** 手机绑定状态 */
    public String mobile_status;
    public String thirdData;

    public static class ExtUIMsgBean {
        /** yy uid */
        public String uid;
        /** yy unum */
        public String uno;
        public String newUser;
    }

    /**
     * Valid only when extUIMsg.uid parses to a non-zero long and a credential is available from
     * credit or ck. For example, uid "12345" with ck.osudb_c set is valid, while uid "abc" parses
     * to 0 and is invalid.
     */
    public boolean isValid(){
        return getUid() != 0 && !TextUtils.isEmpty(getCredit());
    }

    /**
     * 获取凭证，为空时取账号体系带过来的凭证
     */
    public String getCredit() {
        // A non-null credit wins even when empty; only a null credit falls through to ck. After
        // the copy below, later changes to ck's credential are no longer seen, and toString, which
        // calls this method, can also trigger the copy.
        if (credit != null) {
            return credit;
        }
        if (ck != null) {
            credit = ck.osudb_c;
        }
        return credit;
    }

    /**
     * 获取uid
     * */
    public long getUid(){
        if(extUIMsg != null && !TextUtils.isEmpty(extUIMsg.uid)) {
            try {
                // Any parse failure, including non-numeric text or a value beyond the long range,
                // yields 0, which isValid treats as no user.
                return Long.parseLong(extUIMsg.uid);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    public UdbUserInfo getUserInfo(){
        UdbUserInfo userInfo = new UdbUserInfo();
        userInfo.uid = getUid();
        // Only the exact string "0" marks a new user; null, empty or any other state gives false.
        userInfo.isNewUser = TextUtils.equals("0", getUstate());
        userInfo.headPhoto = headPhoto;
        userInfo.region = getRegion();
        userInfo.nickName = getNickName();
        userInfo.osudb_unum = getOsudbUnum();
        // mobile_status is read directly because it has no copy in ck.
        userInfo.mobile_status = mobile_status;
        return userInfo;
    }

    /**
     * 获取账号体系带过来的昵称，没有ck时取本对象的字段。
     *
     * 下面的getUstate， getRegion， getOsudbUnum 同上
     */
    private String getNickName() {
        if (ck == null) {
            return nickName;
        }
        return ck.osudb_nickname;
    }

    /**
     * 获取账号体系带过来的地域
     */
    private String getRegion() {
        if (ck == null) {
            return osudb_region;
        }
        return ck.osudb_region;
    }

    /**
     * 获取账号体系带过来的用户状态
     */
    private String getUstate() {
        if (ck == null) {
            return osudb_ustate;
        }
        return ck.osudb_ustate;
    }

    /**
     * 获取账号体系带过来的唯一编号
     */
    private String getOsudbUnum() {
        if (ck == null) {
            return osudb_unum;
        }
        return ck.osudb_unum;
    }

    /**
     * Each setter writes to the place the matching getter reads: ck when present, otherwise the
     * top-level field. A value set before ck is assigned is therefore hidden once ck appears.
     */
    public void setNickName(String nickName) {
        if (ck == null) {
            this.nickName = nickName;
            return;
        }
        ck.setOsudb_nickname(nickName);
    }

    /**
     * sex is routed the same way, but no getter in this class reads it back.
     */
    public void setSex(String sex) {
        if (ck == null) {
            this.sex = sex;
            return;
        }
        ck.setOsudb_sex(sex);
    }

    public void setRegion(String region) {
        if (ck == null) {
            this.osudb_region = region;
            return;
        }
        ck.setOsudb_region(region);
    }

    public void setUstate(String ustate) {
        if (ck == null) {
            this.osudb_ustate = ustate;
            return;
        }
        ck.setOsudb_ustate(ustate);
    }

    public void setOsudbUnum(String unum) {
        if (ck == null) {
            this.osudb_unum = unum;
            return;
        }
        ck.setOsudb_unum(unum);
    }

    /**
     * Unlike the other setters, this always writes the top-level field, matching getUserInfo,
     * which reads mobile_status directly.
     */
    public void setMobileStatus(String mobileStatus) {
        this.mobile_status = mobileStatus;
    }

    /**
     * 保存凭证用到一些字段
     */
    public static class CkBean {

        private String osudb_uid;
        private String osudb_appid;
        /** 凭证 */
        private String osudb_c;
        private String osudb_oar;
        /** 昵称 */
        private String osudb_nickname;
        private String osudb_region;
        /** 性别 */
        private String osudb_sex;
        /** 用户状态：0-表示新用户 */
        private String osudb_ustate;
        private String osudb_unum;
        private long osudb_cookiesexp;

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

        public String getOsudb_c() {
            return osudb_c;
        }

        public void setOsudb_c(String osudb_c) {
            this.osudb_c = osudb_c;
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

        public String getOsudb_region() {
            return osudb_region;
        }

        public void setOsudb_region(String osudb_region) {
            this.osudb_region = osudb_region;
        }

        public String getOsudb_sex() {
            return osudb_sex;
        }

        public void setOsudb_sex(String osudb_sex) {
            this.osudb_sex = osudb_sex;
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

    @Override
    public String toString() {
        // Prints only a summary. extUIMsg appears through the default Object toString because
        // ExtUIMsgBean does not override it, and the credit shown comes from getCredit, so it may
        // fill credit from ck.
        return "AccountLoginRsp{" +
                "code='" + code + '\'' +
                ", extUIMsg=" + extUIMsg +
                ", credit='" + getCredit() + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", auto='" + auto + '\'' +
                '}';
    }
}
