/*
 * loadData fetches the bytes at a url into memory. setResponseData writes the response data it is
 * given to the param's file and records that file as a successful response. A failure in either
 * step surfaces as FileRequestException.
 */
package com.yy.mobile.file.data;

import android.content.Context;

import com.yy.mobile.file.BaseFileRequest;
import com.yy.mobile.file.DefaultFileResponseData;
import com.yy.mobile.file.FileRequestException;
import com.yy.mobile.file.FileResponse;
import com.yy.mobile.file.FileResponseData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at a url (on the file dispatcher's thread) and saves it to the param's
 * file; the response is that file.
 */
public class SavePhotoWithUrlRequest extends BaseFileRequest<FilePutResult> {

    private final Context context;
    private final DefaultFileDataParam param;
    private final String url;

    public SavePhotoWithUrlRequest(Context context, DefaultFileDataParam param, String url) {
        // Keeps the application context, so the request holds on to no activity while it waits.
        this.context = context.getApplicationContext();
        this.param = param;
        this.url = url;
    }

    @Override
    public String getKey() {
        // The url is the request's key, so two requests for the same url share a key whatever file
        // they target.
        return url;
    }

    @Override
    public FileResponseData loadData() throws FileRequestException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream. Each pass copies up to 8192 bytes, and the
            // whole image ends up in memory.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new DefaultFileResponseData(out.toByteArray());
        } catch (IOException e) {
            throw new FileRequestException(e);
        }
    }

    @Override
    public void setResponseData(FileResponseData responseData) throws FileRequestException {
        File file = param.getFile(context);
        File dir = file.getParentFile();
        // If mkdirs returns false the request fails before any write; a folder that already exists
        // is left alone.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new FileRequestException("can't make " + dir);
        }
        // FileOutputStream overwrites any existing file of that name.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(responseData.getData());
        } catch (IOException e) {
            throw new FileRequestException(e);
        }
        // Set only after the bytes are written and the stream is closed.
        response = FileResponse.success(new FilePutResult(file));
    }
}
