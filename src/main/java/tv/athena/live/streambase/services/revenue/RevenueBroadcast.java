/*
 * Base for revenue push listeners: holds the appId, sub type, group and revenue type that
 * LpfRevenueService uses to key and subscribe it, and leaves service type and payload handling to
 * subclasses.
 */
package tv.athena.live.streambase.services.revenue;

import tv.athena.live.streambase.services.base.Broadcast;
import tv.athena.live.streambase.services.core.Unpack;

public abstract class RevenueBroadcast implements Broadcast {
    protected int appId;
    protected long groupId;
    protected long groupType;
    protected int subType;
    protected RevenueType revenueType;

    /**
     * Called for each broadcast frame with a private copy, positioned past its 10-byte header;
     * onUnicast below gets unicast frames the same way. Both go to every registered listener, so
     * an implementation filters for itself.
     */
    public abstract void onBroadcast(Unpack unpack, long uri);

    public abstract void onUnicast(Unpack unpack, long uri);

    @Override
    public abstract int getFinalSvcType();

    public RevenueBroadcast(RevenueType revenueType, int appId, int subType, long groupType, long groupId) {
        this.appId = appId;
        this.groupType = groupType;
        this.groupId = groupId;
        this.revenueType = revenueType;
        this.subType = subType;
    }

    @Override
    public int getMax() {
        return 0;
    }

    @Override
    public void handleUnpack(Unpack data) {
    }

    @Override
    public int getMin() {
        return 0;
    }

    public int getAppId() {
        return this.appId;
    }

    public RevenueType getRevenueType() {
        return this.revenueType;
    }

    public int getSubType() {
        return this.subType;
    }

    public long getGroupId() {
        return this.groupId;
    }

    // an unset group type falls back to 46
    public long getGroupType() {
        return this.groupType == 0L ? 46L : this.groupType;
    }
}
