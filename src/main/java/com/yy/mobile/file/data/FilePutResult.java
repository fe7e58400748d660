package com.yy.mobile.file.data;

import java.io.File;

/**
 * The file a request has written.
 */
public class FilePutResult {

    private final File file;

    public FilePutResult(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
