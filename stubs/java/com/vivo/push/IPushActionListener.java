// Stand-in for the phone maker's push service SDK (outside service, not on this device): Vivo push state listener.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
