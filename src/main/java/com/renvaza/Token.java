package com.renvaza;

/**
 * The credential of a Hydra login: its type, bytes, region and device id.
 */
public class Token {
    private final int type;
    private final byte[] token;
    private final String region;
    private final String deviceId;

    public Token(int type, byte[] token, String region, String deviceId) {
        this.type = type;
        this.token = token;
        this.region = region;
        this.deviceId = deviceId;
    }

    public int getType() {
        return type;
    }

    public byte[] getToken() {
        return token;
    }

    public String getRegion() {
        return region;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
