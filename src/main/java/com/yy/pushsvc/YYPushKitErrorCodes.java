package com.yy.pushsvc;

/** Why the push token could not be had. */
public enum YYPushKitErrorCodes {
    UNKNOWN,
    NETWORK_ERROR,
    REGISTER_FAILED
}
