// Stand-in for the maker's protocol SDK (com.yyproto, not served): requests on the service channel.
package com.yyproto.api.svc;

public class SvcRequest {
    public static class SvcBaseReq {
    }

    public static class SvcSubscribeReq extends SvcBaseReq {
        public final int[] mAppIds;

        public SvcSubscribeReq(int[] appIds) {
            mAppIds = appIds;
        }
    }

    public static class SvcCancelSubscribeReq extends SvcBaseReq {
        public final int[] mAppIds;

        public SvcCancelSubscribeReq(int[] appIds) {
            mAppIds = appIds;
        }
    }
}
