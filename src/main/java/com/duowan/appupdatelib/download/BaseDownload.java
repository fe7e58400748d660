package com.duowan.appupdatelib.download;

import com.duowan.appupdatelib.bean.UpdateEntity;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * One way of downloading the package. reset() starts (or starts over) the download; a retry policy
 * hands the next request in through onRequestPrepared.
 */
public abstract class BaseDownload {

    /** Bytes downloaded so far. */
    public int getProgress() {
        return 0;
    }

    /** 0 plain, 1 resumable, 2 multi-thread. */
    public int downloadType() {
        return 0;
    }

    public void reset() {
        retry();
    }

    public void retry() {
    }

    public void cancel(long progress) throws IOException {
        onCancel(progress);
    }

    public void onCancel(long progress) throws IOException {
    }

    public void onRequestPrepared(Request request, UpdateEntity updateEntity) {
        enqueue(request, updateEntity);
    }

    public void onResponsePrepared(Response response, UpdateEntity updateEntity) throws IOException {
        processResponse(response, updateEntity);
    }

    public void enqueue(Request request, UpdateEntity updateEntity) {
    }

    public void processResponse(Response response, UpdateEntity updateEntity) throws IOException {
    }
}
