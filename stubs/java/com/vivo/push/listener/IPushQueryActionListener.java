// Stand-in for the phone maker's push service SDK (outside service, not on this device): Vivo push query listener.
package com.vivo.push.listener;

public interface IPushQueryActionListener {
    void onSuccess(String regId);

    void onFail(Integer errorCode);
}
