/*
 * Adapts seven unrelated static handlers to one RxJava Consumer. The kind chosen at construction
 * picks the handler, and the stored owner and arg become its first two arguments, with the emitted
 * value last. Owner and arg are held as Object, so their types are checked only by the casts when
 * a value arrives.
 */
package com.duowan.basesdk.publess.brief.repository;

import android.content.Context;
import android.view.View;

import com.yy.dorlania.startup.task.oncreate.InitBizPrimary;
import com.yy.dorlania.startup.task.oncreate.InitCfgOnCreateTask;
import com.yy.luoxi.privacy.PrivacyAllowEvent;
import com.yy.luoxi.startup.task.AllowPrivacySchedulerBase;
import com.yy.mobile.rxbus.RxBehaviorRelay;
import com.yy.mobile.ui.widget.extend.RxViewExt;
import com.yy.mobile.ui.widget.extend.RxViewExtKt;

import io.reactivex.functions.Consumer;

import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * Consumer whose kind selects which callback receives the accepted value.
 */
public final class RepositoryDispatchConsumer implements Consumer {
    /**
     * Values 0 to 5 have their own case, and any other value uses the default branch.
     */
    public final int kind;
    /**
     * First argument of the chosen handler; its required type depends on kind, for example a
     * repository for kind 0 or a click listener for kind 3.
     */
    public final Object owner;
    public final Object arg;

    public RepositoryDispatchConsumer(int kind, Object owner, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    @Override
    public final void accept(Object obj) {

        switch (kind) {
            case 0:
                PublessMultiTableLocalRepository.notifyTablesLoaded((PublessMultiTableLocalRepository) owner,
                        (IRepository.DataListener) arg, (Map<String, String>) obj);
                break;
            case 1:
                AllowPrivacySchedulerBase.onPrivacyAllowed((AllowPrivacySchedulerBase) owner,
                        (Context) arg, (PrivacyAllowEvent) obj);
                break;
            case 2:
                // Kind 2 expects a Long value and passes arg on without a cast.
                RxBehaviorRelay.emitDelayedEvent((RxBehaviorRelay) owner, arg, (Long) obj);
                break;
            case 3:
                RxViewExt.Companion.clickListenerAdapter((View.OnClickListener) owner,
                        (View) arg, obj);
                break;
            case 4:
                RxViewExtKt.blockClickAdapter((Function1) owner, (View) arg, obj);
                break;
            case 5:
                InitBizPrimary.onPrivacyAllowed((InitBizPrimary) owner,
                        (Context) arg, (PrivacyAllowEvent) obj);
                break;
            // The default reverses the usual order: owner must be the Context and arg the task,
            // unlike kinds 1 and 5, where owner is the task and arg the Context.
            default:
                InitCfgOnCreateTask.onPrivacyAllowedDelayed((Context) owner,
                        (InitCfgOnCreateTask) arg, (PrivacyAllowEvent) obj);
                break;
        }
    }
}
