// Stand-in for the maker's protocol SDK (com.yyproto, not served): events of the service channel.
package com.yyproto.api.svc;

public class SvcEvent {
    public static class ETSvcData {
        public int mSvcType;
        public byte[] mData;

        public ETSvcData(int svcType, byte[] data) {
            mSvcType = svcType;
            mData = data;
        }
    }

    public static class ETSvcChannelState {
        public int state;
    }

    public static class ETSvcSubscribeRes {
        public int[] mAppIds;
    }
}
