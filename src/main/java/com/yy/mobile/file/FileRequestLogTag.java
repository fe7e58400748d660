/*
 * Holds the log tag FileDispatcher uses for unhandled failures.
 */
package com.yy.mobile.file;

public class FileRequestLogTag {
    public static final String TAG = "FileRequest";
}
