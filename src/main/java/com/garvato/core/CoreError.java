package com.garvato.core;

/**
 * An error a core reports to its listeners: where it arose, the server's or SDK's code and message,
 * and the throwable behind it if any.
 */
public class CoreError {

    public enum Domain {
        Auth,
        Db,
        Net
    }

    public final Domain domain;
    public final String code;
    public final String message;
    public final Throwable throwable;

    public CoreError(Domain domain, String code, String message, Throwable throwable) {
        this.domain = domain;
        this.code = code;
        this.message = message;
        this.throwable = throwable;
    }

    @Override
    public String toString() {
        return "CoreError{domain=" + domain + ", code=" + code + ", message=" + message + "}";
    }
}
