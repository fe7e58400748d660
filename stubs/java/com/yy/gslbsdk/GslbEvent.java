// Stand-in for the GSLB HTTP-DNS SDK's log events: the listener the app registers.
package com.yy.gslbsdk;

public class GslbEvent {
    public interface GslbEventListener {
        void onMessage(String message);
    }
}
