// Stand-in for the phone maker's push service SDK (outside service, not on this device): Vivo push error.
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
