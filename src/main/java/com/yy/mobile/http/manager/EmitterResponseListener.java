/*
 * Turns HTTP success and error callbacks into an RxJava SingleEmitter: a response becomes the
 * single success value and a RequestError becomes the error.
 */
package com.yy.mobile.http.manager;

import com.yy.mobile.http.ResponseErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.http.rsp.RequestError;

import io.reactivex.SingleEmitter;

public final class EmitterResponseListener implements ResponseListener, ResponseErrorListener {

    public final SingleEmitter emitter;

    public EmitterResponseListener(SingleEmitter emitter) {
        this.emitter = emitter;
    }


    @Override
    public void onResponse(Object response) {
        emitter.onSuccess(response);
    }

    @Override
    public void onError(RequestError error) {
        emitter.onError(error);
    }
}
