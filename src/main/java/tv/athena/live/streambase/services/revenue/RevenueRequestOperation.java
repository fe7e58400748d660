/*
 * Base for revenue requests: subclasses supply the seq and the request body, while the rest
 * returns fixed defaults such as a channel whose sids are both "0".
 */
package tv.athena.live.streambase.services.revenue;

import tv.athena.live.streambase.services.IChannel;
import tv.athena.live.streambase.services.base.Operation;
import tv.athena.live.streambase.services.core.Pack;
import tv.athena.live.streambase.services.core.Unpack;

public abstract class RevenueRequestOperation extends Operation {

    /**
     * LpfRevenueService keys its seq-to-opId map by this value, so it must differ between requests
     * in flight; an empty seq makes every reply for it go undelivered.
     */
    public abstract String getSeq();
    public abstract byte[] getBody();

    public RevenueRequestOperation() {
    }

    @Override
    public int getMax() {
        return 0;
    }

    @Override
    public int getMin() {
        return 0;
    }

    @Override
    public IChannel getChannel() {
        return new IChannel() {
            @Override
            public final String getSubSid() {
                return "0";
            }

            @Override
            public final String getTopSid() {
                return "0";
            }
        };
    }

    @Override
    public long calcPackSize(Pack pack) {
        return 0L;
    }

    @Override
    public void onUnpack(int result, Unpack data) {
    }

    @Override
    public PackType getPackType() {
        return PackType.Origin;
    }
}
