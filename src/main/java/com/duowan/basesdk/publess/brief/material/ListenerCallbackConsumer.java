/*
 * Passes an RxJava value, together with the stored listener, to one of three static repository
 * callbacks. The kind fixed at construction picks the callback, and the value is cast to the type
 * that callback needs.
 */
package com.duowan.basesdk.publess.brief.material;

import com.duowan.basesdk.publess.brief.repository.IRepository;
import com.duowan.basesdk.publess.brief.repository.PublessMultiTableLocalRepository;

import io.reactivex.functions.Consumer;

/**
 * 根据 kind 将收到的值交给对应仓库的监听回调处理;
 */
public final class ListenerCallbackConsumer implements Consumer {
    public final int kind;
    public final IRepository.DataListener listener;

    public ListenerCallbackConsumer(IRepository.DataListener listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public final void accept(Object obj) {

        // Kind 0 casts to String and kind 1 to Throwable. Every other kind, negative ones
        // included, takes the default and casts to Throwable, so a value of the wrong type throws
        // ClassCastException inside accept.
        switch (kind) {
            case 0:
                MaterialConfigLocalRepository.Companion.deliverResult(listener, (String) obj);
                break;
            case 1:
                MaterialConfigLocalRepository.Companion.failListener(listener, (Throwable) obj);
                break;
            default:
                PublessMultiTableLocalRepository.notifyLoadFailed(listener, (Throwable) obj);
                break;
        }
    }
}
