// Stand-in for the maker's protocol SDK (com.yyproto, not served): the service channel.
package com.yyproto.api.svc;

import com.yyproto.api.mobile.YYHandlerMgr;

public interface ISvc {
    int sendRequest(SvcRequest.SvcBaseReq request);

    void watch(YYHandlerMgr handlerMgr);
}
