// Stand-in for the maker's protocol SDK (com.yyproto, not served): the service manager; no implementation
// is registered with Axis here, so callers that look it up find none.
package com.yyproto.api;

import com.yyproto.api.svc.ISvc;

public interface IProtoMgr {
    ISvc getSvc();
}
