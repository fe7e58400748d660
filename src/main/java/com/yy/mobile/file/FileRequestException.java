package com.yy.mobile.file;

/**
 * A file request that failed: its message, or the exception or error that broke it.
 */
public class FileRequestException extends Exception {
    public FileRequestException(String message) {
        super(message);
    }

    public FileRequestException(Throwable cause) {
        super(cause);
    }

    public FileRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
