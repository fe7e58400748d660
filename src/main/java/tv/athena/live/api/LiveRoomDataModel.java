package tv.athena.live.api;

/**
 * What a live room tells about itself: the business channel id and the user in it.
 */
public class LiveRoomDataModel {
    private String bzSid;
    private Long uid;

    public String getBzSid() {
        return bzSid;
    }

    public void setBzSid(String bzSid) {
        this.bzSid = bzSid;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
