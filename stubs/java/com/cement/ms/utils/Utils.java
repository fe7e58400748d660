// Stand-in for the maker's file helper library (com.cement.ms.utils, not served): the two calls YYPatchService
// makes, whether a file exists and deleting it.
package com.cement.ms.utils;

import java.io.File;

public class Utils {
    /** True when the path names an existing file. */
    public static boolean d(String path) {
        return path != null && new File(path).isFile();
    }

    /** Deletes the file at the path. */
    public static boolean a(String path) {
        return path != null && new File(path).delete();
    }
}
