/*
 * Streams a 2xx body into filePath + ".tmp", counting written bytes in currentProgress and
 * reporting each chunk to the request. It then replaces filePath with the temp file and returns
 * the path's bytes as the response data. Responses outside 2xx, or without a body, fall back to
 * reading the body into memory. append lets a subclass continue an earlier temp file instead of
 * starting over.
 */
package com.yy.mobile.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Writes a successful response body to filePath (through a ".tmp" file), reporting progress to the
 * request; the response data is the file path.
 */
public class DownloadNetwork extends BaseNetwork {

    protected final String filePath;

    /**
     * Bytes written to the temp file so far; it is kept on the instance across retries and is
     * volatile because it is updated on the download thread.
     */
    protected volatile int currentProgress;

    public DownloadNetwork(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Whether the bytes go after what the file already holds.
     */
    protected boolean append(int status) {
        return false;
    }

    @Override
    protected byte[] readBody(Request<?> request, ResponseBody body, int status) throws IOException {
        if (status < 200 || status > 299 || body == null) {
            return super.readBody(request, body, status);
        }
        File target = new File(filePath);
        File tmp = new File(filePath + ".tmp");
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        boolean append = append(status);
        if (!append) {
            // When overwriting, counting restarts from zero; when appending, it continues from the
            // previous attempt.
            currentProgress = 0;
        }
        // Total is the bytes already written plus the bytes still to come, e.g. 300 written and
        // Content-Length 700 give 1000; an unknown length gives -1.
        long total = body.contentLength() < 0 ? -1 : currentProgress + body.contentLength();
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp, append)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Checked once per chunk of up to 8 KB; the IOException leaves the temp file in
                // place and BaseNetwork turns it into a NetworkError.
                if (request.isCanceled()) {
                    throw new IOException("download cancelled");
                }
                out.write(buffer, 0, n);
                currentProgress += n;
                request.notifyProgress(new ProgressInfo(currentProgress, total));
            }
        }
        // An existing target is deleted first so the rename can put the temp file in its place.
        if (target.exists() && !target.delete()) {
            throw new IOException("can not replace " + filePath);
        }
        if (!tmp.renameTo(target)) {
            throw new IOException("can not rename to " + filePath);
        }
        return filePath.getBytes(Request.DEFAULT_ENCODING);
    }
}
