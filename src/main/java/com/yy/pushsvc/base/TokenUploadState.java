package com.yy.pushsvc.base;

/** A third-party token and whether it has been uploaded. */
public class TokenUploadState {
    private final String token;
    private final boolean isUploaded;

    public TokenUploadState(String token, boolean isUploaded) {
        this.token = token;
        this.isUploaded = isUploaded;
    }

    public String getToken() {
        return token;
    }

    public boolean getIsUploaded() {
        return isUploaded;
    }
}
