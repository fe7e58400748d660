/*
 * Plain holder for the user profile assembled by AccountLoginRsp.getUserInfo, with a toString that
 * lists every field.
 */
package com.yy.torlenor.entity;

public class UdbUserInfo {
    public long uid;// UDB的uid
    public boolean isNewUser;// 是否是UDB的新用户
    /**
     * region, nickName and osudb_unum come from the response's ck when it exists, otherwise from
     * its top-level fields.
     */
    public String region;
    public String headPhoto;
    public String nickName;
    public String osudb_unum;
    public String mobile_status;// 手机绑定状态

    @Override
    public String toString() {
        return "UdbUserInfo{" +
                "uid=" + uid +
                ", isNewUser=" + isNewUser +
                ", region='" + region + '\'' +
                ", headPhoto='" + headPhoto + '\'' +
                ", nickName='" + nickName + '\'' +
                ", osudb_unum='" + osudb_unum + '\'' +
                ", mobile_status='" + mobile_status + '\'' +
                '}';
    }
}
