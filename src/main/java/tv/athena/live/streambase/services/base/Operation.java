/*
 * Abstract request with a max and min pair, a pack type, a channel and pack and unpack hooks that
 * subclasses supply. finalSvcType stays 0 until setFinalSvcType assigns it. traceId stays null
 * until generateTraceId builds it. By default an operation needs no ack and is not skippable.
 */
package tv.athena.live.streambase.services.base;

import tv.athena.live.streambase.services.IChannel;
import tv.athena.live.streambase.services.core.Mob;
import tv.athena.live.streambase.services.core.Pack;
import tv.athena.live.streambase.services.core.Unpack;
import tv.athena.live.streambase.services.logutil.SLog;

public abstract class Operation implements Job {

    private int finalSvcType;

    public abstract long calcPackSize(Pack pack);

    /**
     * 最终的svcType
     *
     * @return int
     */
    @Override
    public int getFinalSvcType() {
        return finalSvcType;
    }

    public String generateTraceId() {
        // Formats "<Mob trace id>-<max>-<min>", so "abc" with max 3 and min 5 gives "abc-3-5". The
        // result is kept for getTraceId.
        traceId = String.format("%s-%d-%d", Mob.getTraceId(), getMax(), getMin());
        return traceId;
    }

    public String getTraceId() {
        return traceId;
    }

    private String traceId;

    public abstract void onUnpack(int finalSvcType, Unpack unpack);

    public abstract IChannel getChannel();

    public enum PackType {
        /**
         * 通用pack/unpack
         */
        Normal,
        /**
         * 使用JSONP封包包体
         */
        Jsonp,
        /**
         * 原始数据
         */
        Origin;
    }

    public abstract PackType getPackType();

    /**
     * 包是否需要ack
     */
    public boolean needsAck() {
        // Subclasses override this to ask for an ack.
        return false;
    }

    public void setFinalSvcType(int finalSvcType) {
        SLog.info("Operation", "setFinalSvcType:" + finalSvcType + "," + "max:" + getMax() + "," + "min:" + getMin());
        this.finalSvcType = finalSvcType;
    }

    public boolean isSkippable() {
        // BaseService.isOperationAvailable returns this value, so base operations count as
        // unavailable.
        return false;
    }
}
