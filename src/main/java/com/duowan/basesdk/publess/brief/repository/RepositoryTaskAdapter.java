/*
 * Implements four callback interfaces in one object, so an instance can back a Completable, a
 * Single, a JavaScript callback or a permission Action. Each forwards to a static helper with the
 * stored owner and arg plus the incoming value. Only the Single subscription reads kind; the other
 * three always cast owner and arg to fixed types, so the constructor arguments must match the
 * interface the instance is used through.
 */
package com.duowan.basesdk.publess.brief.repository;

import com.duowan.basesdk.publess.brief.transcoder.ElementTransformImpl;
import com.duowan.basesdk.publess.brief.transcoder.TaskBindDataTransform;
import com.duowan.basesdk.publess.brief.transcoder.TaskTransform;
import com.duowan.companion.reactnative.RnCustomJsBridge;
import com.duowan.companion.reactnative.RnCustomJsBridge$createYYCrossInterface$1;
import com.yanzhenjie.permission.Action;
import com.yy.dorlania.init.handler.NormalHandler;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;

/**
 * Shared callback holder; kind selects the target only for single subscriptions.
 */
public final class RepositoryTaskAdapter implements CompletableOnSubscribe, SingleOnSubscribe,
        IApiModule.IJSCallback, Action {
    /**
     * Read only by the Single subscribe: 1 selects the bind-data emitter and every other value the
     * class-wrapper emitter.
     */
    public final int kind;
    public final Object owner;
    public final Object arg;

    public RepositoryTaskAdapter(int kind, Object owner, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public void subscribe(CompletableEmitter completableEmitter) {
        // The emitter is handed over, so signalling completion or error is left to the helper;
        // nothing here ends the Completable.
        PublessMultiTableLocalRepository.saveTables((PublessMultiTableLocalRepository) owner, (Map<String, String>) arg,
                completableEmitter);
    }

    @Override
    public void invokeCallback(String s) {
        RnCustomJsBridge$createYYCrossInterface$1.invokeCallback(
                (RnCustomJsBridge) owner, (String) arg, s);
    }

    @Override
    public void onAction(Object o) {
        NormalHandler.notifyGranted(
                (NormalHandler) owner, (Function0) arg, (List<String>) o);
    }

    @Override
    public void subscribe(SingleEmitter singleEmitter) {
        switch (kind) {
            case 1:
                TaskBindDataTransform.emitResult((ElementTransformImpl) owner,
                        (Class<?>) arg, singleEmitter);
                break;
            // Owner is cast differently per branch: it must be an ElementTransformImpl for kind 1
            // and a TaskTransform otherwise.
            default:
                TaskTransform.emitClassWrapper((TaskTransform) owner,
                        (Class<?>) arg, singleEmitter);
                break;
        }
    }
}
