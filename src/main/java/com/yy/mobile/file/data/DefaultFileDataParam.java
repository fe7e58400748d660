package com.yy.mobile.file.data;

import android.content.Context;

import java.io.File;

/**
 * Where a file request puts its file: a folder (relative ones lie in the app's external files
 * folder, else its files folder) and a file name.
 */
public class DefaultFileDataParam {

    private final String directory;
    private final String fileName;

    public DefaultFileDataParam(String directory, String fileName) {
        this.directory = directory;
        this.fileName = fileName;
    }

    public File getFile(Context context) {
        File dir = new File(directory);
        if (!dir.isAbsolute()) {
            File base = context.getExternalFilesDir(null);
            dir = new File(base != null ? base : context.getFilesDir(), directory);
        }
        return new File(dir, fileName);
    }
}
