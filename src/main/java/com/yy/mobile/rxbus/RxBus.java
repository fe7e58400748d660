/*
 * Runs a bus of events filtered by type. post and postDelayed push any object into the one relay
 * owned by each bus. Every reader builds a stream from that relay, filters it with
 * EventPredictable for a requested class and casts the result. When maxBufferSize is positive the
 * stream passes through a Flowable with a bounded backpressure buffer; otherwise it reads the
 * relay directly. The subscribe family takes only the first match within a timeout, the
 * subscribeDisposable family keeps receiving until disposed, observe adds thread switching, and
 * the lifecycle helpers end the stream when their owner is destroyed or detached.
 */
package com.yy.mobile.rxbus;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.jakewharton.rxrelay2.Relay;
import com.trello.rxlifecycle3.RxLifecycle;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.android.FragmentEvent;
import com.trello.rxlifecycle3.android.RxLifecycleAndroid;
import com.trello.rxlifecycle3.components.RxActivity;
import com.trello.rxlifecycle3.components.RxDialogFragment;
import com.trello.rxlifecycle3.components.support.RxFragment;
import com.trello.rxlifecycle3.components.support.RxFragmentActivity;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.BackpressureKind;
import io.reactivex.annotations.BackpressureSupport;
import io.reactivex.annotations.CheckReturnValue;
import io.reactivex.annotations.SchedulerSupport;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.flowable.FlowableOnBackpressureError;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.security.InvalidParameterException;
import java.util.concurrent.TimeUnit;

public class RxBus {

	private static final String TAG = "RxBus";

	/**
	 * Used by subscribe and subscribeWithErrorHandler. If no matching event arrives within 5
	 * seconds, the stream fails with a TimeoutException, which goes to onError.
	 */
	private static final int DEFAULT_TIMEOUT_SECONDS = 5;
	/**
	 * Has a buffer size of 0, so toObservable and observe on the default bus always take the
	 * unbuffered branch that reads the relay directly.
	 */
	private static final RxBus DEFAULT = new RxBus(0, "Default");

	/**
	 * A positive value selects the Flowable path, ending in onBackpressureBuffer(maxBufferSize).
	 * Zero or a negative value skips backpressure handling entirely.
	 */
	private final int maxBufferSize;
	private final String name;

	/**
	 * Shared by every stream this bus hands out. Each toObservable or observe call adds a new
	 * filtered view on it, so one post can reach many subscribers.
	 */
	private final Relay<Object> relay;


	/**
	 * Instances exist only through create, createDeprecated or DEFAULT. Each gets its own relay,
	 * so events posted to one bus never reach another bus's subscribers.
	 */
	private RxBus(int maxBufferSize, @NonNull String name) {
		this.maxBufferSize = maxBufferSize;
		this.name = name;
		this.relay = EventPublishRelay.create();
	}

	/**
	 * 创建一个新的RxBus
	 * @param maxBuffSize 缓存队列的最大长度.
	 * @param name 当前RxBus的名称
	 * @return 新的RxBus
	 */
	@NonNull
	public static RxBus create(int maxBuffSize, @NonNull String name) {
		return new RxBus(maxBuffSize, name);
	}


	/**
	 * 创建一个新的RxBus
	 *
	 * @param maxBuffSize 缓存队列的最大长度.
	 * @param name 当前RxBus的名称
	 * @return 新的RxBus
	 */
	@NonNull
	@Deprecated
	public static RxBus createDeprecated(int maxBuffSize, @NonNull String name) {
		return new RxBus(maxBuffSize, name);
	}

	/**
	 * 返回指定RxBus的Relay
	 */
	public static Relay getRelay(RxBus relay ) {
		// Gives out the raw relay of any bus. Accepting on it has the same effect as post, which
		// postDelayed relies on.
		return relay.relay;
	}

	/**
	 * 获取默认的RxBus。
	 *
	 * @return 默认的RxBus
	 */
	@NonNull
	public static RxBus getDefault() {
		return DEFAULT;
	}

	/**
	 * Adapts the relay into a Flowable and applies the requested strategy. MISSING adds no
	 * operator, ERROR wraps the operator through RxJavaPlugins.onAssembly so assembly hooks still
	 * see it, and BUFFER or any other value falls to an unbounded buffer. Only BUFFER is passed by
	 * the callers here.
	 */
	@BackpressureSupport(BackpressureKind.SPECIAL)
	@CheckReturnValue
	@SchedulerSupport(SchedulerSupport.NONE)
	private <T> Flowable<T> toFlowable(Relay<T> relay, BackpressureStrategy strategy) {
		final Flowable<T> flowable = new EventFlowableFromObservable<>(relay);

		switch (strategy) {
			case DROP:
				return flowable.onBackpressureDrop();
			case LATEST:
				return flowable.onBackpressureLatest();
			case MISSING:
				return flowable;
			case ERROR:
				return RxJavaPlugins.onAssembly(new FlowableOnBackpressureError<>(flowable));
			default:
				return flowable.onBackpressureBuffer();
		}
	}


	@NonNull
	public String getName() {
		return name;
	}

	/**
	 * 注册一个方法用于接收数据，这里直接取预设的超时时间
	 *
	 * @param eventType 筛选的类型，不必再使用instance of进行类型判断
	 */
	public <T> void subscribe(@NonNull Class<T> eventType, @NonNull Consumer<? super T> onRxBusNext) {
		// Delegates through subscribeWithTimeout to subscribeWithErrorHandlerAndTimeout, with the
		// default error consumer and the 5 second limit.
		this.subscribeWithTimeout(eventType, onRxBusNext, DEFAULT_TIMEOUT_SECONDS);
	}

	/**
	 * 注册一个方法用于接收数据，可以设置超时时间
	 * @param seconds 超时时间，单位秒
	 */
	public <T> void subscribeWithTimeout(@NonNull Class<T> eventType, @NonNull Consumer<? super T> onRxBusNext, int seconds) {
		this.subscribeWithErrorHandlerAndTimeout(eventType, onRxBusNext, Functions.ERROR_CONSUMER, seconds);
	}

	/**
	 * 注册一个消息的处理函数，以及异常的处理函数
	 * @param eventType 筛选的类型，不必再使用instance of进行类型判断
	 * @param onRxBusNext 消息的处理
	 * @param onError 异常的处理
	 */
	public <T> void subscribeWithErrorHandler(@NonNull Class<T> eventType, @NonNull Consumer<? super T> onRxBusNext, @NonNull Consumer<? super Throwable> onError) {
		this.subscribeWithErrorHandlerAndTimeout(eventType, onRxBusNext, onError, DEFAULT_TIMEOUT_SECONDS);
	}

	/**
	 * 注册一个消息的处理函数，加入一个异常的处理函数，以及自定义的超时时间
	 * @param eventType 筛选的类型，不必再使用instance of进行类型判断
	 * @param onRxBusNext 消息的处理
	 * @param onError 异常的处理
	 * @param timeoutSecond 超时时间，单位秒
	 */
	public <T> void subscribeWithErrorHandlerAndTimeout(@NonNull Class<T> eventType, @NonNull Consumer<? super T> onRxBusNext, @NonNull Consumer<? super Throwable> onError, int timeoutSecond) {
		// timeout, then firstElement: the consumer runs at most once. With timeoutSecond 5, a
		// match at 3 s runs onRxBusNext and ends the subscription; no match by 5 s sends a
		// TimeoutException to onError on the timeout's computation thread. The Disposable is
		// dropped, so the caller cannot cancel early.
		this.toObservable(eventType).timeout(timeoutSecond, TimeUnit.SECONDS).firstElement().subscribe(onRxBusNext, onError);
	}

	/**
	 * 发送一个消息
	 * @param event 消息的内容
	 */
	public void post(Object event) {
		// Every stream from toObservable, observe and the lifecycle helpers reads this relay. Any
		// thread switch comes from observe, not from post.
		this.relay.accept(event);
	}

	/**
	 * 延迟发送一个消息
	 *
	 * @param event 要发送的消息体
	 * @param delayTime 延时时间，以毫秒计算
	 */
	public void postDelayed(final Object event, long delayTime) {
		// The timer's delay is in milliseconds, so 1500 posts after 1.5 s, from the timer's
		// scheduler thread rather than the caller's. The subscription is not kept, so a delayed
		// post cannot be cancelled and keeps this bus and the event reachable until it fires.
		Observable.timer(delayTime, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
			@Override
			public void accept(Long aLong) throws Exception {
				getRelay(RxBus.this).accept(event);
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(@NonNull Throwable throwable) throws Exception {
				Log.e(TAG, "Post Delay failed.", throwable);
			}
		});

	}

	/**
	 * 把Rxbus中所有类型符合的消息，转换为Observable进行返回
	 * @param eventType 消息过滤的类型
	 * @return 符合条件的Observable
	 */
	public <T> Observable<T> toObservable(@NonNull Class<T> eventType) {
		// With maxBufferSize 64, the path is: relay → Flowable with unbounded buffer → filter →
		// buffer of 64 → cast → Observable. With 0, it is relay.filter.cast. Neither path switches
		// threads.
		return this.maxBufferSize > 0
				? toFlowable(this.relay, BackpressureStrategy.BUFFER).filter(new EventPredictable<>(eventType)).onBackpressureBuffer(maxBufferSize).cast(eventType).toObservable()
				: this.relay.filter(new EventPredictable<>(eventType)).cast(eventType);
	}

	/**
	 * 把RxBus中符合类型的所有消息转换为Observable，在lifecycleSubject的生命周期结束时结束订阅
	 *
	 * @return 符合要求的Observable
	 * @throws InvalidParameterException lifecycleSubject can not be null
	 * @throws IllegalArgumentException lifecycleSubject is not supported.
	 */
	public <T> Observable<T> toObservableUntilLifecycleEnd(@NonNull final Class<T> eventType, final Object lifecycleSubject) {
		// Checked first; otherwise null would fail every instanceof test and throw a
		// NullPointerException at getClass below.
		if (lifecycleSubject == null) {
			throw new InvalidParameterException("lifecycleObject can not be null");
		}
		// The result is discarded; the call makes a null eventType throw before any stream is
		// built.
		eventType.getName();

		// The first matching type wins. Activity and fragment types end the stream on their
		// DESTROY event; a View ends it through RxLifecycleAndroid.bindView.
		if (lifecycleSubject instanceof RxActivity) {
			return this.toActivityObservable(eventType, (RxActivity) lifecycleSubject);
		}
		if (lifecycleSubject instanceof RxFragmentActivity) {
			return this.toFragmentActivityObservable(eventType, (RxFragmentActivity) lifecycleSubject);
		}
		if (lifecycleSubject instanceof RxFragment) {
			return this.toSupportFragmentObservable(eventType, (RxFragment) lifecycleSubject);
		}
		if (lifecycleSubject instanceof com.trello.rxlifecycle3.components.RxFragment) {
			return this.toLegacyFragmentObservable(eventType, (com.trello.rxlifecycle3.components.RxFragment) lifecycleSubject);
		}
		if (lifecycleSubject instanceof RxDialogFragment) {
			return this.toDialogFragmentObservable(eventType, (RxDialogFragment) lifecycleSubject);
		}
		if (lifecycleSubject instanceof com.trello.rxlifecycle3.components.support.RxDialogFragment) {
			return this.toSupportDialogFragmentObservable(eventType, (com.trello.rxlifecycle3.components.support.RxDialogFragment) lifecycleSubject);
		}
		if (lifecycleSubject instanceof View) {
			return this.toViewObservable(eventType, (View) lifecycleSubject);
		}

		// Any other type, including a plain Object, is logged with its class name and rejected.
		Log.w(TAG
				, "Type of lifecycleObject is: ["
						+ lifecycleSubject.getClass().getName()
						+ "]"
						+ ", which is not supported. You should un-subscribe from the returned Observable object yourself."
		);
		throw new IllegalArgumentException("lifecycleObject is not supported.");

	}

	@Deprecated
	public <T> Observable<T> observeDeprecated(@NonNull final Class<T> productionType, final boolean mainThread) {
		// Passes skipSchedulersSubscribe as false, so thread switching always applies.
		return this.observe(productionType, mainThread, false);
	}

	/**
	 * 把RxBus中符合类型的消息转换为Observable
	 * @param productionType 消息过滤的类型
	 * @param mainThread 是否在主线程接收消息
	 * @param skipSchedulersSubscribe 为true时不切换线程
	 */
	public <T> Observable<T> observe(@NonNull Class<T> productionType, boolean mainThread, boolean skipSchedulersSubscribe) {
		// Builds the same pipeline as toObservable, inline.
		Observable<T> observable = maxBufferSize > 0
				? this.toFlowable(this.relay, BackpressureStrategy.BUFFER).filter(new EventPredictable<>(productionType)).onBackpressureBuffer(this.maxBufferSize).cast(productionType).toObservable()
				: this.relay.filter(new EventPredictable<>(productionType)).cast(productionType);
		// When mainThread is true, observeOn moves delivery to the Android main thread. When
		// false, subscribeOn moves only the act of subscribing to computation; events from this
		// hot relay still arrive on the posting thread. Disposal runs on computation either way.
		if (!skipSchedulersSubscribe) {
			observable = mainThread
					? observable.observeOn(AndroidSchedulers.mainThread())
					: observable.subscribeOn(Schedulers.computation());

			observable = observable.unsubscribeOn(Schedulers.computation());
		}

		return observable;
	}

	public <T> Observable<T> toActivityObservable(@NonNull Class<T> productionType, @NonNull RxActivity activity) {
		if (activity == null) {
			throw new InvalidParameterException("activity can not be null");
		}
		@NonNull
		Observable<T> obs = this.toObservable(productionType);
		obs = obs.compose(RxLifecycle.bindUntilEvent(activity.lifecycle(), ActivityEvent.DESTROY));
		return obs;
	}

	public <T> Observable<T> toFragmentActivityObservable(@NonNull Class<T> productionType, @NonNull RxFragmentActivity activity) {
		if (activity == null) {
			throw new InvalidParameterException("activity can not be null");
		}

		@NonNull
		Observable<T> obs = this.toObservable(productionType);
		// Uses ActivityEvent.DESTROY, the same cut-off as toActivityObservable.
		obs = obs.compose(RxLifecycle.bindUntilEvent(activity.lifecycle(), ActivityEvent.DESTROY));
		return obs;
	}

	public <T> Observable<T> toDialogFragmentObservable(@NonNull Class<T> productionType, @NonNull RxDialogFragment dlgFragment) {
		if (dlgFragment == null) {
			throw new InvalidParameterException("dlgFragment can not be null");
		}

		@NonNull
		Observable<T> obs = this.toObservable(productionType);
		// Fragment-based owners use FragmentEvent.DESTROY rather than ActivityEvent.
		obs = obs.compose(RxLifecycle.bindUntilEvent(dlgFragment.lifecycle(), FragmentEvent.DESTROY));
		return obs;
	}

	public <T> Observable<T> toSupportDialogFragmentObservable(@NonNull Class<T> productionType, @NonNull com.trello.rxlifecycle3.components.support.RxDialogFragment dlgFragment) {
		if (dlgFragment == null) {
			throw new InvalidParameterException("dlgFragment can not be null");
		}

		@NonNull
		Observable<T> obs = this.toObservable(productionType);
		obs = obs.compose(RxLifecycle.bindUntilEvent(dlgFragment.lifecycle(), FragmentEvent.DESTROY));
		return obs;
	}


	public <T> Observable<T> toLegacyFragmentObservable(@NonNull Class<T> productionType, @NonNull com.trello.rxlifecycle3.components.RxFragment fragment) {
		if (fragment == null) {
			throw new InvalidParameterException("fragment can not be null");
		}

		@NonNull
		Observable<T> obs = this.toObservable(productionType);
		obs = obs.compose(RxLifecycle.bindUntilEvent(fragment.lifecycle(), FragmentEvent.DESTROY));
		return obs;
	}

	@NonNull
	@Override
	public String toString() {
		// For example, create(16, "Chat") prints RxBus{MaxBufferSize=16, Name='Chat'}.
		final StringBuilder sb = new StringBuilder("RxBus{");
		sb.append("MaxBufferSize=").append(this.maxBufferSize);
		sb.append(", Name='").append(this.name).append('\'');
		sb.append('}');
		return sb.toString();
	}

	public <T> Observable<T> toSupportFragmentObservable(@NonNull Class<T> productionType, @NonNull RxFragment fragment) {
		if (fragment == null) {
			throw new InvalidParameterException("fragment can not be null");
		}

		@NonNull
		Observable<T> obs = this.toObservable(productionType);
		obs = obs.compose(RxLifecycle.bindUntilEvent(fragment.lifecycle(), FragmentEvent.DESTROY));
		return obs;
	}

	public <T> Observable<T> toViewObservable(@NonNull Class<T> productionType, @NonNull View view) {
		if (view == null) {
			throw new InvalidParameterException("view can not be null");
		}

		@NonNull
		Observable<T> obs = this.toObservable(productionType);
		// bindView ends the stream when the view detaches from its window instead of on a
		// lifecycle event.
		obs = obs.compose(RxLifecycleAndroid.bindView(view));
		return obs;
	}

	public <T> Disposable subscribeDisposable(@NonNull Class<T> eventType, @NonNull Consumer<? super T> onRxBusNext) {
		// Functions.ERROR_CONSUMER hands any error to RxJavaPlugins.onError.
		return this.subscribeDisposableWithErrorHandler(eventType, onRxBusNext, Functions.ERROR_CONSUMER);
	}

	public <T> Disposable subscribeDisposableWithErrorHandler(@NonNull Class<T> eventType, @NonNull Consumer<? super T> onRxBusNext, @NonNull Consumer<? super Throwable> onError) {
			// There is no timeout and no firstElement here: every matching event is delivered
			// until the returned Disposable is disposed, so the caller owns disposal.
			return this.toObservable(eventType).subscribe(onRxBusNext, onError);
	}
}
