/*
 * Static Glide front end that shows images in ImageViews and loads bitmaps for callers, keeping
 * some decoded results in an in-process ImageCache. Each ImageView carries up to three tags: the
 * pending SimpleTarget from the bitmap path, the display data (ImageData or ImageBitmapData) that
 * describes what it shows, and a paused flag. pauseImageView empties a view but keeps its data tag
 * and sets the flag. restoreImageFromTag reads that tag and starts the display again.
 * setCacheSizes registers the pair with BigPicRecycler through an IRecycler. Most public load and
 * display calls made off the main thread are queued with YYTaskExecutor.addIdleTask and end in the
 * same routines as direct calls.
 */
package com.yy.mobile.framework.imageloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.duowan.appupdatelib.utils.CommonUtils2;
import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.framework.R;
import com.yy.mobile.framework.image.ImageCache;
import com.yy.mobile.framework.image.ImageConfig;
import com.yy.mobile.framework.imageloader.customcache.YYLruBitmapPool;
import com.yy.mobile.framework.imageloader.transform.GlideCircleTransform;
import com.yy.mobile.framework.imageloader.transform.GlideRoundTransform;
import com.yy.mobile.framework.imageloader.transform.YYBitmapTransformation;
import com.yy.mobile.http.Cache;
import com.yy.mobile.http.ResponseErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.http.httpsparser.HttpsParser;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;
import com.yy.mobile.util.utils.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Objects;

import com.yy.mobile.util.BasicFileUtils;

/**
 * Glide-based image loading facade.
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";

	/**
	 * 20 * 1048576 is 20 MiB, i.e. 20,971,520 bytes; setCacheSizes replaces the value only with a
	 * positive size.
	 */
	public static final int DEFAULT_CACHE_SIZE = 20 * 1048576;
	/**
	 * Default for poolSize, which getBitmapPool reads only when it first builds the pool, so a
	 * later setCacheSizes call does not resize an existing pool.
	 */
	private static final int DEFAULT_POOL_SIZE = 20 * 1048576;
	/**
	 * Read once when the class initialises; together with isDebuggable() it gates the extra debug
	 * branches in pause, restore and checkPendingView.
	 */
	public static boolean isDebug = BasicConfig.getInstance().isDebuggable();
	private static int poolSize = DEFAULT_POOL_SIZE;
	public static int cacheSize = DEFAULT_CACHE_SIZE;
	/**
	 * Held only to be handed back by getResourceCache; nothing here builds it, so it stays null
	 * until setResourceCache is called.
	 */
	private static volatile LruResourceCache resourceCache;

	/**
	 * Created lazily by getBitmapPool.
	 */
	private static volatile YYLruBitmapPool bitmapPool;
	private static volatile ImageCache imageCache;

	/**
	 * When true, displayWithConfig takes the in-process cached-bitmap path (displayImage); when
	 * false it takes the Glide ImageData path.
	 */
	private static volatile boolean memoryFirst = false;
	/**
	 * When false, pauseImageView refuses to pause, restore drops the data tag, and onDrawableSet
	 * clears the data tag on every drawable change.
	 */
	private static volatile boolean keepTags = true;
	private static volatile boolean recycleBigPic = true;
	/**
	 * Only a positive value from setConfig replaces this; 0 or a negative limit leaves the
	 * previous one in place.
	 */
	private static volatile int bigPicLimit = 5;
	/**
	 * When false, .gif urls skip the drawable branch of displayImageDataNow and load through
	 * asBitmap, so they show as a still image.
	 */
	private static boolean gifEnabled = true;

	/**
	 * True only while pauseImageView clears a view, so onDrawableSet ignores the resulting null
	 * drawable and leaves the data tag and paused flag that restore needs.
	 */
	private static boolean clearing = false;

	/** Tag keys on the ImageView: pending Glide target, display data and paused flag. */
	private static final int TARGET_TAG_KEY_ID = R.id.z1;
	private static final int DATA_TAG_KEY_ID = R.id.A1;
	private static final int PAUSED_FLAG_KEY_ID = R.id.B1;

	/**
	 * -1 marks a size as unset; displayImageDataNow then falls back to sizeMultiplier instead of
	 * override.
	 */
	private static final int UNSET_WIDTH = -1;
	private static final int UNSET_HEIGHT = -1;

	/**
	 * Scale used for ImageData.sizeMultiplier and for the default bitmap sizes, e.g. a base width
	 * of 400 gives 340.
	 */
	private static float getDefaultScale() {
		return 0.85F;
	}


	public static void setResourceCache(LruResourceCache cache) {
		resourceCache = cache;
	}

	/**
	 * Built on first use from the application context; every in-process cache read, write, trim,
	 * clear and removal goes through this getter.
	 */
	private static ImageCache getImageCache() {
		if (imageCache == null) {
			imageCache = new ImageCache(BasicConfig.getInstance().getAppContext());
		}
		return imageCache;
	}

	/**
	 * Trims Glide's memory for the given level, then trims the in-process image cache.
	 */
	public static void trimMemory(int level) {
		// Glide trimming needs a context, so it is skipped when none is set; the in-process cache
		// is trimmed either way.
		if (BasicConfig.getInstance().getAppContext() != null) {
			Glide.get(BasicConfig.getInstance().getAppContext()).trimMemory(level);
		}
		getImageCache().trim();
	}

	/**
	 * Same as setCacheSizes with GIF playback left on.
	 */
	public static void setDefaultCacheSizes(int poolSize, int cacheSize) {
		setCacheSizes(poolSize, cacheSize, true);
	}

	public static void setConfig(boolean memoryFirst, boolean keepTags,
			boolean recycleBigPic, int bigPicLimit) {
		ImageLoader.memoryFirst = memoryFirst;
		ImageLoader.keepTags = keepTags;
		ImageLoader.recycleBigPic = recycleBigPic;
		if (bigPicLimit > 0) {
			ImageLoader.bigPicLimit = bigPicLimit;
		}
		// Called after the fields are updated, so BigPicRecycler receives the kept limit, not a
		// rejected non-positive one.
		BigPicRecycler.configure(ImageLoader.recycleBigPic, ImageLoader.bigPicLimit);
	}

	/**
	 * Non-positive sizes leave the current values. The recycler hookup runs only when the app
	 * context is an Application, and it runs again on every call.
	 */
	public static void setCacheSizes(int poolSize, int cacheSize, boolean gifEnabled) {
		if (poolSize > 0) {
			ImageLoader.poolSize = poolSize;
		}
		if (cacheSize > 0) {
			ImageLoader.cacheSize = cacheSize;
		}

		if (BasicConfig.getInstance().getAppContext() instanceof Application) {
			// Bridges BigPicRecycler to this class: tryRecycle pauses a view (empties it, keeps
			// its data tag), recover re-displays from that tag.
			IRecycler recoverManager = new IRecycler() {
				@Override
				public final boolean tryRecycle(ImageView imageView) {
					return ImageLoader.pauseDisplay(imageView);
				}

				@Override
				public final boolean recover(ImageView imageView) {
					return ImageLoader.restoreImage(imageView);
				}
			};

			GifHandler.register();
			BigPicRecycler.init(
					(Application) BasicConfig.getInstance().getAppContext(), recoverManager);
		}
		// Set whether or not the recycler was registered.
		ImageLoader.gifEnabled = gifEnabled;
	}

	public static boolean isGifUrl(String url) {
		return hasGifSuffix(url);
	}

	/**
	 * Case-sensitive: "a.gif" and "a.gif?imageview/2" match, while "a.GIF" and "a.gif?x=1" do not.
	 */
	private static boolean hasGifSuffix(String url) {
		if (StringUtils.isEmpty(url)) {
			return false;
		}
		return url.endsWith(".gif") || url.contains(".gif?imageview");
	}

	public static boolean isJpgUrl(String url) {
		// Case-sensitive suffix test, so a query string defeats it: "a.jpg?x=1" is false.
		return url != null && url.endsWith(".jpg");
	}

	public static boolean isPngUrl(String url) {
		return url != null && url.endsWith(".png");
	}

	/**
	 * Integer.MIN_VALUE counts as valid because it is Glide's Target.SIZE_ORIGINAL (load at full
	 * size); 0 and -1 are rejected.
	 */
	private static boolean isPositiveSize(int size) {
		return size > 0 || size == Integer.MIN_VALUE;
	}

	public static boolean isValidSize(int width, int height) {
		return isPositiveSize(width) && isPositiveSize(height);
	}

	/**
	 * Same rule as hasGifSuffix: a ".webp" suffix or ".webp?imageview" anywhere in the url.
	 */
	private static boolean isWebpUrl(String url) {
		if (StringUtils.isEmpty(url)) {
			return false;
		}
		return url.endsWith(".webp") || url.contains(".webp?imageview");
	}

	/**
	 * Size comes from getDefaultWidth/Height, i.e. 0.85 of ImageConfig.getHalfPrecisionRgb565's
	 * size, or full size when that is not positive.
	 */
	public static void loadBitmap(Context context, String url, BitmapLoadListener listener) {
		loadBitmapWithOptions(context, url, listener, getDefaultWidth(), getDefaultHeight(), false);
	}

	public static void loadBitmapSized(Context context, String url,
			BitmapLoadListener listener, int width, int height) {
		loadBitmapWithOptions(context, url, listener, width, height, false);
	}

	/**
	 * One skipCache flag turns off both the memory cache and the disk cache.
	 */
	public static void loadBitmapWithOptions(final Context context, final String url,
			final BitmapLoadListener listener, final int width, final int height,
			final boolean skipCache) {
		loadBitmapWithTransforms(context, url, listener, width, height, skipCache, null);
	}

	/**
	 * A blank url returns at once without calling the listener. Off the main thread the load is
	 * queued as an idle task through loadBitmapDirect, which ends in loadBitmapIntoTarget like the
	 * direct branch.
	 */
	public static void loadBitmapWithTransforms(final Context context, final String url,
			final BitmapLoadListener listener, final int width, final int height,
			final boolean skipCache, final YYBitmapTransformation... transformations) {

		if (StringUtils.isBlank(url)) {
			return;
		}
		if (!YYTaskExecutor.isMainThread()) {
			YYTaskExecutor.addIdleTask(new Runnable() {
				@Override
				public final void run() {
					loadBitmapDirect(context, null, url, listener, width, height, skipCache,
							skipCache, transformations);
				}
			});
		} else {
			loadBitmapIntoTarget(context, null, url, listener, width, height, skipCache,
					skipCache, transformations);
		}
	}

	public static void displayImage(ImageView imageView, String url, int placeholderRes) {
		if (url != null && imageView != null) {
			// Integer.MIN_VALUE for both sides requests the original size.
			displayImageWithSize(imageView, url, placeholderRes, Integer.MIN_VALUE, Integer.MIN_VALUE);
		}
	}

	/**
	 * A hit in the in-process cache is shown at once. On a miss the placeholder is shown and the
	 * bitmap path loads with the memory cache skipped. Since a view is passed,
	 * loadBitmapIntoTarget replaces width and height with the view's measured size or full size.
	 */
	public static void displayImageWithSize(final ImageView view, final String url,
			final int placeholderRes, int width, int height) {
		if (url != null && view != null) {
			BitmapDrawable cached = getCachedBitmap(url);
			if (cached != null) {
				// Cancels any bitmap-path load still pending on this view, so it cannot overwrite
				// the cached drawable later.
				clearTarget(view);
				view.setImageDrawable(cached);
				// ImageBitmapData.size carries placeholderRes; restoreImageFromTag passes it back
				// to displayImage as the placeholder.
				view.setTag(DATA_TAG_KEY_ID, newBitmapData(url, placeholderRes));
				return;
			}
			view.setImageResource(placeholderRes);
			// Weak, so a slow load does not keep a discarded view alive.
			final WeakReference<ImageView> viewRef = new WeakReference<>(view);
			view.setTag(DATA_TAG_KEY_ID, newBitmapData(url, placeholderRes));
			loadBitmapIntoView(view, url, new BitmapLoadListener() {
				@Override
				public final void onBitmapLoaded(Bitmap bitmap) {
					if (bitmap != null) {
						BitmapDrawable drawable = new BitmapDrawable(
								BasicConfig.getInstance().getAppContext().getResources(), bitmap);
						// Cached even if the view is gone by now, so the next display of this url
						// hits the in-process cache.
						cacheDrawable(url, drawable);
						ImageView imageView = viewRef.get();
						if (imageView != null) {
							imageView.setImageDrawable(drawable);
							// Set after setImageDrawable, so the tag describes the bitmap now
							// shown even if that drawable change reset the data tag.
							imageView.setTag(DATA_TAG_KEY_ID,
									createBitmapData(placeholderRes, url));
						}
					}
				}

				// Failures are ignored; the placeholder stays.
				@Override
				public final void onLoadFailed(Exception e) {
				}
			}, width, height, true, false);
		}
	}

	/**
	 * Same thread dispatch as loadBitmapWithTransforms, but bound to a view so the load can be
	 * tracked and cancelled through the view's target tag.
	 */
	private static void loadBitmapIntoView(final ImageView view, final String url,
			final BitmapLoadListener listener, final int width, final int height,
			final boolean skipMemoryCache, final boolean skipDiskCache,
			final YYBitmapTransformation... transformations) {
		if (StringUtils.isBlank(url)) {
			return;
		}
		if (!YYTaskExecutor.isMainThread()) {
			YYTaskExecutor.addIdleTask(new Runnable() {
				@Override
				public final void run() {
					loadBitmapDirect(view.getContext(), view, url, listener, width, height,
							skipMemoryCache, skipDiskCache, transformations);
				}
			});
		} else {
			loadBitmapIntoTarget(view.getContext(), view, url, listener, width, height,
					skipMemoryCache, skipDiskCache, transformations);
		}
	}

	/**
	 * Shared end point of the bitmap path. It cancels the view's previous target, builds a
	 * SimpleTarget that clears the tag and reports to the listener, and starts Glide. A destroyed
	 * Activity or a null context ends the call without calling the listener.
	 */
	@SuppressLint("CheckResult")
	private static void loadBitmapIntoTarget(Context context, ImageView view, final String url,
			final BitmapLoadListener listener, int width, int height,
			boolean skipMemoryCache, boolean skipDiskCache,
			final YYBitmapTransformation... transformations) {
		if (view != null && view.getContext() != null) {
			context = view.getContext();
		}
		if ((context instanceof Activity && ((Activity) context).isDestroyed())
				|| context == null) {
			return;
		}
		BasicConfig.getInstance().isDebuggable();
		// Without this, an older request for the same view could finish later and deliver a stale
		// bitmap to the listener.
		clearTarget(view);
		// Without a view the width and height passed in are kept. A not yet measured view gets
		// Integer.MIN_VALUE, which is Glide's Target.SIZE_ORIGINAL. Otherwise the view's measured
		// size is used.
		if (view == null) {
			// keep the requested size
		} else if (view.getWidth() == 0 || view.getHeight() == 0) {
			width = Integer.MIN_VALUE;
			height = Integer.MIN_VALUE;
		} else {
			width = view.getWidth();
			height = view.getHeight();
		}

		final WeakReference<ImageView> viewRef = new WeakReference<>(view);

		// Each callback clears the view's target tag, so clearTarget never cancels a request that
		// has already finished.
		SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>(width, height) {
			@Override
			public final void onLoadCleared(@Nullable Drawable placeholder) {
				ImageView imageView = viewRef.get();
				if (imageView != null) {
					imageView.setTag(TARGET_TAG_KEY_ID, null);
				}
			}

			@Override
			public final void onLoadFailed(@Nullable Drawable errorDrawable) {
				ImageView imageView = viewRef.get();
				if (imageView != null) {
					imageView.setTag(TARGET_TAG_KEY_ID, null);
				}
				if (listener != null) {
					// SimpleTarget does not pass Glide's exception here, so the listener gets a
					// generic RuntimeException instead.
					listener.onLoadFailed(new RuntimeException("loadBitmap error"));
				}
				MLog.logDebugMessage(TAG, "loadBitmap error:" + url);
			}

			@Override
			public final void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
				ImageView imageView = viewRef.get();
				if (imageView != null) {
					imageView.setTag(TARGET_TAG_KEY_ID, null);
				}
				if (listener != null) {
					listener.onBitmapLoaded(bitmap);
				}
				checkBitmap(bitmap, url);
			}
		};

		if (view != null) {
			// Stored so the next load on this view, or displayImageDataNow, can cancel this target
			// through clearTarget.
			view.setTag(TARGET_TAG_KEY_ID, simpleTarget);
		}

		BaseRequestOptions<RequestOptions> options = new RequestOptions();
		if (transformations != null && transformations.length > 0) {
			// The transformations run in array order inside one MultiTransformation.
			options = options.transform(new MultiTransformation(transformations));
		}

		System.currentTimeMillis();

		// The returned options are discarded; this works because RequestOptions changes itself in
		// place, which is also why CheckResult is suppressed.
		options.diskCacheStrategy(skipDiskCache ? DiskCacheStrategy.NONE : DiskCacheStrategy.AUTOMATIC)
				.skipMemoryCache(skipMemoryCache);

		// Glide.with binds the request to the context's lifecycle; with an Activity context it
		// stops when that Activity is destroyed.
		Glide.with(context)
				.asBitmap()
				.load(url)
				.apply(options)
				.into(simpleTarget);
	}

	/**
	 * Starts the bitmap load right away; used by the runnables posted from other threads.
	 */
	public static void loadBitmapDirect(Context context, ImageView view, String url,
			BitmapLoadListener listener, int width, int height,
			boolean skipMemoryCache, boolean skipDiskCache,
			YYBitmapTransformation[] transformations) {
		loadBitmapIntoTarget(context, view, url, listener, width, height, skipMemoryCache,
				skipDiskCache, transformations);
	}

	/**
	 * A null url becomes a null Glide model, so the load fails and the error resource, here the
	 * same resId, is what gets shown.
	 */
	public static void displayPlaceholderRes(ImageView imageView, int resId) {
		displayUrlWithPlaceholder(imageView, null, resId);
	}

	/**
	 * Null data or view is ignored. Off the main thread the display is queued as an idle task
	 * through displayData; both branches end in displayImageDataNow.
	 */
	public static void displayImageData(final ImageView imageView, final ImageData imageData) {
		if (imageData == null || imageView == null) {
			return;
		}
		if (!YYTaskExecutor.isMainThread()) {
			YYTaskExecutor.addIdleTask(new Runnable() {
				@Override
				public final void run() {
					displayData(imageView, imageData);
				}
			});
		} else {
			displayImageDataNow(imageView, imageData);
		}
	}

	public static void displayUrl(ImageView imageView, String url) {
		// -1 means no placeholder and no error resource.
		displayUrlWithPlaceholder(imageView, url, -1);
	}

	public static void displayUrlWithPlaceholder(ImageView imageView, String url,
			int placeholderRes) {
		displayUrlWithSize(imageView, url, placeholderRes, placeholderRes);
	}

	public static void displayUrlWithSize(ImageView imageView, String url, int placeholderRes,
			int errorRes) {
		displayWithListener(imageView, url, placeholderRes, errorRes, null);
	}

	/**
	 * Reuses the ImageData already tagged on the view instead of allocating one. reset wipes size,
	 * transforms, flags and cache choices from the previous display, and a sizeMultiplier of zero
	 * or less keeps the 0.85 default.
	 */
	private static void buildAndDisplay(ImageView imageView, String url,
			int placeholderRes, int errorRes,
			Drawable placeholder, Drawable errorDrawable,
			float sizeMultiplier, ImageLoadListener listener) {
		if (imageView == null || imageView.getContext() == null) {
			return;
		}
		Object tag = imageView.getTag(DATA_TAG_KEY_ID);
		if (tag instanceof ImageData) {
			ImageData d = (ImageData) tag;
			d.reset();
			d.sourceUrl = url;
			d.url = url;
			d.placeholderRes = placeholderRes;
			d.errorRes = errorRes;
			if (sizeMultiplier > 0.0f) {
				d.sizeMultiplier = sizeMultiplier;
			}
			d.placeholder = placeholder;
			d.errorDrawable = errorDrawable;
			d.listener = listener;
			displayImageData(imageView, d);
			return;
		}
		// Reached when the view has no tag or only an ImageBitmapData; the Builder makes a fresh
		// ImageData.
		Builder b = Builder.create(imageView, url, placeholderRes);
		if (sizeMultiplier > 0.0f) {
			b.setSizeMultiplier(sizeMultiplier);
		}
		b.setErrorRes(errorRes)
				.setPlaceholder(placeholder)
				.setErrorDrawable(errorDrawable)
				.setListener(listener)
				.display();
	}

	public static void displayWithListener(ImageView imageView, String url,
			int placeholderRes, int errorRes, ImageLoadListener listener) {
		buildAndDisplay(imageView, url, placeholderRes, errorRes, null, null, -1.0f, listener);
	}

	/**
	 * Debug-only size warning; see warnLargeBitmap.
	 */
	public static void checkBitmap(Bitmap bitmap, String url) {
		warnLargeBitmap(bitmap, url);
	}

	public static void displayWithPlaceholder(ImageView imageView, String url, Drawable placeholder) {
		buildAndDisplay(imageView, url, -1, -1, placeholder, null, -1.0f, null);
	}

	/**
	 * Note the argument order is reversed compared with newBitmapData.
	 */
	public static ImageBitmapData createBitmapData(int placeholderRes, String url) {
		return newBitmapData(url, placeholderRes);
	}

	public static void displayWithDrawables(ImageView imageView, String url, Drawable placeholder,
			Drawable errorDrawable, ImageLoadListener listener) {
		buildAndDisplay(imageView, url, -1, -1, placeholder, errorDrawable, -1.0f, listener);
	}

	@Deprecated
	public static void displayLegacy(String url, ImageView imageView, int width, int height, int placeholderRes) {
		// The placeholder also serves as the error resource.
		displayLegacyWithConfig(url, imageView, width, height, placeholderRes, placeholderRes);
	}

	@Deprecated
	public static void displayLegacyWithConfig(String url, ImageView imageView,
			int width, int height, int placeholderRes, int errorRes) {
		// Width and height go into ImageConfig, but displayWithConfig only checks that the config
		// is non-null, so they do not affect the load.
		ImageConfig c = new ImageConfig(width, height);
		displayLegacyFull(url, imageView, c, placeholderRes, errorRes);
	}

	/**
	 * Displays the given data right away on the calling thread.
	 */
	public static void displayData(ImageView imageView, ImageData imageData) {
		displayImageDataNow(imageView, imageData);
	}

	/**
	 * Restore a recycled image. Wrapper around {@link #restoreImageFromTag}.
	 */
	public static boolean restoreImage(ImageView imageView) {
		// Returns true only when a paused view was re-displayed.
		return restoreImageFromTag(imageView);
	}

	@Deprecated
	public static void displayLegacyWithConfigInt(String url, ImageView imageView,
			ImageConfig imageConfig, int placeholderRes) {
		displayLegacyFull(url, imageView, imageConfig, placeholderRes, placeholderRes);
	}

	public static boolean pauseDisplay(ImageView imageView) {
		// Returns true only when the view was actually emptied and flagged as paused.
		return pauseImageView(imageView);
	}

	@Deprecated
	public static void displayLegacyFull(String url, ImageView imageView,
			ImageConfig imageConfig, int defaultRes, int defaultIcon) {
		displayWithConfig(url, imageView, imageConfig, defaultRes, defaultIcon, null, null, null);
	}

	/**
	 * Cache the supplied drawable under {@code url} in the in-process pixmap map.
	 */
	public static boolean cacheDrawable(String url, BitmapDrawable drawable) {
		// Keyed by buildCacheKey(url), the same key getCachedBitmap reads, so displayImage can
		// find this drawable. An empty url stores nothing and returns false.
		if (StringUtils.isEmpty(url)) {
			return false;
		}
		getImageCache().put(buildCacheKey(url), drawable);
		return true;
	}

	/**
	 * Display entry point for the @Deprecated legacy API. Uses the cached-bitmap path
	 * of {@link #displayImage} when memoryFirst is set, else {@link #displayUrlWithPlaceholder}.
	 */
	private static void displayWithConfig(String url,
			ImageView imageView, ImageConfig imageConfig,
			int defaultRes, int defaultIcon,
			Cache unused, ResponseListener unused2, ResponseErrorListener unused3) {
		// Only the url, view and defaultRes matter here; defaultIcon and the last three parameters
		// are not read.
		if (imageView == null || imageConfig == null) {
			return;
		}
		if (!memoryFirst) {
			displayUrlWithPlaceholder(imageView, url, defaultRes);
			return;
		}
		displayImage(imageView, url, defaultRes);
	}

	/**
	 * Local-pixmap cache write. Writes the supplied drawable directly into the
	 * in-process map under the ImageConfig/url key.
	 */
	public static boolean cacheDrawableWithConfig(String url, BitmapDrawable drawable,
			ImageConfig imageConfig) {
		// With a config the key carries its width and height, so one url can have separate sized
		// and unsized entries; reads and evictions must pass the same config to match.
		if (StringUtils.isEmpty(url)) {
			return false;
		}
		String cacheKey;
		if (imageConfig == null) {
			cacheKey = buildCacheKey(url);
			getImageCache().put(cacheKey, drawable);
		} else {
			cacheKey = buildSizedKey(url, imageConfig.getImageSize().getWidth(),
					imageConfig.getImageSize().getHeight());
			getImageCache().put(cacheKey, drawable);
		}
		return true;
	}

	/**
	 * Displays a resource on the view via {@link ImageUtil#displayResource}.
	 */
	public static void applyImageConfig(int resId, View view, ImageConfig config) {
		ImageUtil.setViewBackgroundResource(resId, view, config);
	}

	/**
	 * Runs only in debuggable builds. The limit is 1 MiB: a 600x600 ARGB_8888 bitmap is 600 * 600
	 * * 4 = 1,440,000 bytes and is reported. The allocation count can exceed the byte count for a
	 * reused bitmap.
	 */
	private static void warnLargeBitmap(Bitmap bitmap, String url) {
		if (url != null && bitmap != null && BasicConfig.getInstance().isDebuggable()) {
			int byteCount = bitmap.getByteCount();
			int allocationByteCount = bitmap.getAllocationByteCount();
			if (byteCount > 1048576 || allocationByteCount > 1048576) {
				CommonUtils2.logBuilderMessage(new StringBuilder("bitmap size is ").append(byteCount)
						.append(", allocationByteCount is ").append(allocationByteCount).append(", please check! url:"), url, TAG);
			}
		}
	}

	/**
	 * Display an image on a view via {@link ImageUtil#displayUrl}.
	 */
	public static void displayViewImage(String url, View view, ImageConfig imageConfig, int resId) {
		ImageUtil.setViewBackgroundByName(url, view, imageConfig, resId);
	}

	/**
	 * Clear an ImageView's Glide request.
	 */
	public static void clearImage(ImageView imageView) {
		// Uses the application context, so it only cancels Glide work that went through
		// into(imageView), not bitmap-path targets.
		Glide.with(BasicConfig.getInstance().getAppContext()).clear(imageView);
	}

	/**
	 * Display via {@link ImageUtil#displayUrl}.
	 */
	public static void displayWithUtil(String url, ImageView imageView, ImageConfig imageConfig, int placeholderRes) {
		ImageUtil.setImageViewByName(url, imageView, imageConfig, placeholderRes);
	}

	/**
	 * Asynchronously clear the on-disk Glide cache from a background thread.
	 */
	public static void clearDiskCacheAsync() {
		// Glide's clearDiskCache must not run on the main thread, so it is posted to
		// YYTaskExecutor instead of being called directly.
		YYTaskExecutor.post(new Runnable() {
			@Override
			public final void run() {
				Glide.get(BasicConfig.getInstance().getAppContext()).clearDiskCache();
			}
		});
	}

	/**
	 * Main display routine for ImageData. It fills in the size, cancels any bitmap-path target,
	 * loads WebP and (when enabled) GIF urls as drawables and everything else as bitmaps, then
	 * tags the view with the data so pause and restore can repeat the same display.
	 */
	@SuppressLint("CheckResult")
	private static void displayImageDataNow(final ImageView view, final ImageData imageData) {
		// An empty url becomes null so Glide takes its null-model path, showing the error or
		// placeholder, instead of trying to load an empty string.
		if (imageData.url != null && imageData.url.length() == 0) {
			imageData.url = null;
		}
		// An unset size is taken from positive layout params, e.g. 120x80 gives override(120, 80).
		// MATCH_PARENT and WRAP_CONTENT are negative, so those views keep -1 and fall back to
		// sizeMultiplier.
		if (!isPositiveSize(imageData.width) || !isPositiveSize(imageData.height)) {
			if (view.getLayoutParams() != null && view.getLayoutParams().width > 0
					&& view.getLayoutParams().height > 0) {
				imageData.width = view.getLayoutParams().width;
				imageData.height = view.getLayoutParams().height;
			}
		}
		Context context = view.getContext();
		if ((context instanceof Activity) && ((Activity) context).isDestroyed()) {
			// Returns before tagging, so a destroyed screen's view keeps its previous data tag.
			return;
		}
		BasicConfig.getInstance().isDebuggable();
		// Cancels a target from the bitmap path; loads made through into(view) are replaced by
		// Glide itself.
		clearTarget(view);
		final ImageLoadListener imageListener = imageData.listener;

		// Used only in the bitmap branch. The drawable branch builds its own options, so disk and
		// memory cache flags, size, transforms and errorRes have no effect there.
		BaseRequestOptions<RequestOptions> options = new RequestOptions()
				.diskCacheStrategy(imageData.skipDiskCache ? DiskCacheStrategy.NONE : DiskCacheStrategy.AUTOMATIC);

		// WebP urls load as drawables like GIFs, so an animated WebP plays.
		if (isWebpUrl(imageData.url) || (isGifUrl(imageData.url) && gifEnabled)) {
			// Placeholder preference: an explicit drawable, then placeholderRes loaded from app
			// resources, else none; only errorDrawable is used for errors here.
			RequestBuilder<Drawable> requestBuilder = Glide.with(context)
					.load(imageData.url)
					.apply(new RequestOptions().error(imageData.errorDrawable)
							.placeholder(imageData.placeholder != null ? imageData.placeholder
									: (imageData.placeholderRes != -1
											? BasicConfig.getInstance().getAppContext().getResources().getDrawable(imageData.placeholderRes)
											: null)));
			// Both callbacks return false, so Glide still applies the result or error drawable to
			// the view itself.
			requestBuilder = requestBuilder.listener(new RequestListener<Drawable>() {
				@Override
				public final boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
					if (imageListener != null) {
						imageListener.onLoadFailed(e);
					}
					MLog.logErrorWithThrowable(TAG, "loadImage failed model = " + model + " url = " + imageData.url + ", for ", e);
					return false;
				}

				@Override
				public final boolean onResourceReady(Drawable drawable, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
					if (imageListener != null) {
						imageListener.onLoaded(drawable);
					}
					MLog.logInfo(TAG, "loadImage gif:" + imageData.url);
					// For a GIF, the first frame is the one size-checked; other non-bitmap
					// drawables give null, which checkBitmap ignores.
					checkBitmap(ImageLoader.getBitmapFromDrawable(drawable), imageData.url);
					return false;
				}
			});
			requestBuilder.into(view);
		} else {
			RequestBuilder<Bitmap> requestBuilder = Glide.with(context)
					.asBitmap();
			// Explicit drawables take priority over resource ids; -1 means the resource was never
			// set.
			if (imageData.placeholder != null) {
				options = options.placeholder(imageData.placeholder);
			} else if (imageData.placeholderRes != -1) {
				options = options.placeholder(imageData.placeholderRes);
			}
			if (imageData.errorDrawable != null) {
				options = options.error(imageData.errorDrawable);
			} else if (imageData.errorRes != -1) {
				options = options.error(imageData.errorRes);
			}
			// override needs both sides set; otherwise Glide scales the view's size, e.g. a
			// 200x100 view at 0.85 decodes at 170x85. A Builder size of Integer.MIN_VALUE passes
			// this test and loads at full size.
			if (imageData.width != -1 && imageData.height != -1) {
				options = options.override(imageData.width, imageData.height);
			} else {
				options = options.sizeMultiplier(imageData.sizeMultiplier);
			}
			// Only one shape applies: custom transformations win over circle, and circle wins over
			// round.
			if (imageData.transformations != null && imageData.transformations.length > 0) {
				options = options.transform(new MultiTransformation(imageData.transformations));
			} else if (imageData.circle) {
				options = options.transform(new GlideCircleTransform());
			} else if (imageData.round) {
				options = options.transform(new GlideRoundTransform());
			}
			options = options.dontAnimate();
			if (imageData.skipMemoryCache) {
				options = options.skipMemoryCache(true);
			}
			// The listener is only needed to notify the caller or, in debug builds, to run the
			// size check, so otherwise none is attached.
			if (imageListener != null || BasicConfig.getInstance().isDebuggable()) {
				System.currentTimeMillis();
				requestBuilder = requestBuilder.listener(new RequestListener<Bitmap>() {
					@Override
					public final boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
						if (imageListener != null) {
							imageListener.onLoadFailed(e);
						}
						MLog.logErrorWithThrowable(TAG, "loadImage failed model = " + model + "url = " + imageData.url + ", for ", e);
						return false;
					}

					@Override
					public final boolean onResourceReady(Bitmap bitmap, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
						if (imageListener != null) {
							imageListener.onLoaded(bitmap);
						}
						checkBitmap(bitmap, imageData.url);
						return false;
					}
				});
			}
			requestBuilder.load(imageData.url).apply(options).into(view);
		}
		// Tagged after the request starts, in both branches, so restoreImageFromTag can replay
		// exactly this data.
		view.setTag(DATA_TAG_KEY_ID, imageData);
	}

	/**
	 * Synchronously clear the on-disk Glide cache.
	 */
	public static void clearDiskCache() {
		Glide.get(BasicConfig.getInstance().getAppContext()).clearDiskCache();
	}

	/**
	 * Loads a resource into the view via {@link ImageUtil#loadResource}.
	 */
	public static void setImageConfig(int resId, ImageView view, ImageConfig config) {
		ImageUtil.setImageViewResource(resId, view, config);
	}

	/**
	 * Cancels only a SimpleTarget stored by loadBitmapIntoTarget and always clears the tag, so a
	 * stale non-Target value does not linger.
	 */
	private static void clearTarget(ImageView view) {
		if (view == null) {
			return;
		}
		Object previousTarget = view.getTag(TARGET_TAG_KEY_ID);
		if (previousTarget instanceof Target) {
			Glide.with(BasicConfig.getInstance().getAppContext())
					.clear((Target<?>) previousTarget);
		}
		view.setTag(TARGET_TAG_KEY_ID, null);
	}

	/**
	 * Loads a url into the view via {@link ImageUtil#loadUrl}.
	 */
	public static void displayUtilConfig(String url, ImageView view, ImageConfig config,
			int placeholderRes) {
		ImageUtil.setImageViewByName(url, view, config, placeholderRes);
	}

	/**
	 * Clear the Glide memory cache and the in-process image cache.
	 */
	public static void clearMemory() {
		// Like trimMemory, the Glide part is skipped without a context, while the in-process cache
		// is always cleared.
		if (BasicConfig.getInstance().getAppContext() != null) {
			Glide.get(BasicConfig.getInstance().getAppContext()).clearMemory();
		}
		getImageCache().clear();
	}

	/**
	 * Load a content URI into an ImageView via Glide.
	 */
	public static void loadUriIntoView(Context context, int size,
			@Nullable Drawable placeholder, final ImageView view, Uri uri) {
		// Square center-cropped load at size x size, with the disk cache off, through Glide's
		// into(view) rather than this class's tags.
		Glide.with(context)
				.asBitmap()
				.load(uri)
				.apply(new RequestOptions()
						.centerCrop()
						.placeholder(placeholder)
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.override(size))
				.into(view);
	}

	public static BitmapDrawable createDrawable(int resId, ImageConfig imageConfig) {
		return ImageUtil.loadResourceDrawable(resId, imageConfig);
	}

	/**
	 * Restore a recycled / paused image from its stored tag.
	 */
	public static void checkPendingView(ImageView imageView) {
		// Same restore as restoreImage, with the result ignored.
		if (BasicConfig.getInstance().isDebuggable() && isDebug) {
			Objects.toString(imageView);
		}
		restoreImageFromTag(imageView);
	}

	public static BitmapDrawable getCachedBitmap(String url) {
		// Lookup with the unsized key that cacheDrawable and displayImage use.
		return getCachedBitmapWithConfig(url, null);
	}

	public static void pauseView(ImageView imageView) {
		pauseImageView(imageView);
	}

	/**
	 * Returns null for an empty url or a miss. The key must be built the same way as at write
	 * time: unsized without a config, width and height in the key with one.
	 */
	public static BitmapDrawable getCachedBitmapWithConfig(String url, ImageConfig imageConfig) {
		if (!StringUtils.isEmpty(url)) {
			String cacheKey;
			if (imageConfig == null) {
				cacheKey = buildCacheKey(url);
				return getImageCache().get(cacheKey);
			}
			cacheKey = buildSizedKey(url, imageConfig.getImageSize().getWidth(),
					imageConfig.getImageSize().getHeight());
			return getImageCache().get(cacheKey);
		}
		return null;
	}

	/**
	 * Keeps the GifHandler state and the display tags in step with a newly set drawable.
	 */
	public static void onDrawableSet(ImageView view, Drawable drawable) {
		// GifHandler sees every change. A null drawable during pauseImageView returns early so the
		// paused state survives. With keepTags on, only a null drawable drops the data tag and
		// flag; with it off, any drawable does.
		GifHandler.onDrawableSet(view, drawable);
		if (clearing && drawable == null) {
			return;
		}
		if (!keepTags) {
			view.setTag(DATA_TAG_KEY_ID, null);
			view.setTag(PAUSED_FLAG_KEY_ID, Boolean.FALSE);
		} else if (drawable == null) {
			view.setTag(DATA_TAG_KEY_ID, null);
			view.setTag(PAUSED_FLAG_KEY_ID, Boolean.FALSE);
		}
	}

	/**
	 * Returns the backing bitmap for bitmaps, the first frame for GIFs, and null for anything
	 * else.
	 */
	public static Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		if (drawable instanceof GifDrawable) {
			return ((GifDrawable) drawable).getFirstFrame();
		}
		return null;
	}

	/**
	 * Pause Glide image requests.
	 */
	public static void pauseRequests() {
		Glide.with(BasicConfig.getInstance().getAppContext()).pauseRequests();
	}

	/**
	 * Render a {@link Drawable} into a {@link Bitmap} of the requested size.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
		// The drawable is stretched to fill width x height. Any Throwable, including an allocation
		// failure, is logged and gives null, as do non-positive sizes or a null drawable.
		if (width <= 0 || height <= 0 || drawable == null) {
			return null;
		}
		try {
			Bitmap exactBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(exactBitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return exactBitmap;
		} catch (Throwable th) {
			MLog.logErrorWithThrowable(TAG, "getBitmapFromWorthDrawable:", th);
			return null;
		}
	}

	public static void preload(String url, ImageConfig config, int placeholderRes) {
		// Preloads at twice the config size, e.g. 100x50 is fetched at 200x100, but the entry is
		// cached under the config's own 100x50 key. Without a config the size is -1, so
		// preloadInternal uses the defaults.
		int width = config != null ? 2 * config.getImageSize().getWidth() : UNSET_WIDTH;
		preloadInternal(url, config, placeholderRes, width, config != null ? 2 * config.getImageSize().getHeight() : UNSET_HEIGHT);
	}

	public static YYLruBitmapPool getBitmapPool() {
		// Built with the poolSize in effect at the first call.
		if (bitmapPool == null) {
			bitmapPool = new YYLruBitmapPool(poolSize);
		}
		return bitmapPool;
	}

	/**
	 * Core preload helper — if the url is not in the in-memory cache, loads it as a
	 * bitmap and inserts the resulting drawable into the cache.
	 */
	public static void preloadInternal(final String url, final ImageConfig config,
			int placeholderRes, int width,
			int height) {
		// Skips the work when the same key is already cached. Sizes that are not positive fall
		// back to the default width and height. On success the bitmap is wrapped and stored under
		// the config-based key, so getCachedBitmapWithConfig(url, config) finds it; failures leave
		// nothing cached.
		if (getCachedBitmapWithConfig(url, config) != null) {
			return;
		}
		if (placeholderRes > 0) {
			ImageUtil.loadResourceDrawable(placeholderRes, config);
		}
		int defSize;
		int defSize2;
		if (height <= 0 || width <= 0) {
			defSize = getDefaultWidth();
			defSize2 = getDefaultHeight();
		} else {
			defSize = width;
			defSize2 = height;
		}
		final int fWidth = defSize;
		final int fHeight = defSize2;
		if (!StringUtils.isEmpty(url)) {
			loadBitmapSized(BasicConfig.getInstance().getAppContext(), url,
					new BitmapLoadListener() {
						@Override
						public final void onBitmapLoaded(Bitmap bitmap) {
							if (bitmap != null) {
								BitmapDrawable drawable = new BitmapDrawable(
										BasicConfig.getInstance().getAppContext().getResources(), bitmap);
								cacheDrawableWithConfig(url, drawable, config);
							}
						}

						@Override
						public final void onLoadFailed(Exception e) {
						}
					}, fWidth, fHeight);
		}
	}

	/**
	 * Every in-process cache access rewrites the url with HttpsParser.upgradeToHttps, so writes,
	 * reads and removals of one url use the same key.
	 */
	private static String buildCacheKey(String url) {
		if (StringUtils.isEmpty(url)) {
			return url;
		}
		return HttpsParser.upgradeToHttps(url);
	}

	/**
	 * Core restore routine — read the metadata tag and redrive the display. If
	 * no usable tag exists, drop the data tag unless keepTags is set and return.
	 */
	private static boolean restoreImageFromTag(ImageView imageView) {
		// Acts only on a view whose paused flag is TRUE. ImageData is replayed through
		// displayImageData, and ImageBitmapData through displayImage with its stored placeholder.
		// The flag is then cleared and true returned; a blank url or an unknown tag returns false.
		if (imageView == null) {
			return false;
		}
		Object pausedFlag = imageView.getTag(PAUSED_FLAG_KEY_ID);
		if (pausedFlag instanceof Boolean && ((Boolean) pausedFlag).booleanValue()) {
			Object tag = imageView.getTag(DATA_TAG_KEY_ID);
			if (tag instanceof ImageData) {
				ImageData imageData = (ImageData) tag;
				if (StringUtils.isBlank(imageData.url)) {
					if (!keepTags) {
						imageView.setTag(DATA_TAG_KEY_ID, null);
					}
					return false;
				}
				if (BasicConfig.getInstance().isDebuggable() && isDebug) {
					MLog.isDebugMode();
				}
				displayImageData(imageView, imageData);
				imageView.setTag(PAUSED_FLAG_KEY_ID, Boolean.FALSE);
				if (!keepTags) {
					imageView.setTag(DATA_TAG_KEY_ID, null);
				}
				return true;
			} else if (tag instanceof ImageBitmapData) {
				ImageBitmapData imageBitmapData = (ImageBitmapData) tag;
				if (StringUtils.isBlank(imageBitmapData.url)) {
					if (!keepTags) {
						imageView.setTag(DATA_TAG_KEY_ID, null);
					}
					return false;
				}
				if (BasicConfig.getInstance().isDebuggable() && isDebug) {
					MLog.isDebugMode();
				}
				displayImage(imageView, imageBitmapData.url, imageBitmapData.size);
				imageView.setTag(PAUSED_FLAG_KEY_ID, Boolean.FALSE);
				if (!keepTags) {
					imageView.setTag(DATA_TAG_KEY_ID, null);
				}
				return true;
			}
			return false;
		}
		if (!keepTags) {
			imageView.setTag(DATA_TAG_KEY_ID, null);
		}
		return false;
	}

	/**
	 * Example: width 100 and height 50 give "100#W50#H" followed by the rewritten url, so sized
	 * keys never match an unsized key for the same url.
	 */
	private static String buildSizedKey(String base, int halfW, int halfH) {
		if (StringUtils.isEmpty(base)) {
			return base;
		}
		return halfW + "#W" + halfH + "#H" + HttpsParser.upgradeToHttps(base);
	}

	/**
	 * Empties the view but keeps its data tag so restoreImageFromTag can redo the display. Nothing
	 * happens without keepTags, a data tag or a non-blank url, since then there would be nothing
	 * to restore.
	 */
	private static boolean pauseImageView(ImageView imageView) {
		if (imageView == null || !keepTags) {
			return false;
		}
		Object tag = imageView.getTag(DATA_TAG_KEY_ID);
		if (!(tag instanceof ImageData) && !(tag instanceof ImageBitmapData)) {
			return false;
		}
		String url = tag instanceof ImageData
				? ((ImageData) tag).url
				: ((ImageBitmapData) tag).url;
		if (StringUtils.isBlank(url)) {
			return false;
		}
		if (BasicConfig.getInstance().isDebuggable() && isDebug) {
			MLog.isDebugMode();
		}
		// The clearing window covers both the Glide clear and the null drawable, so onDrawableSet
		// does not wipe the tag; the flag is set afterwards so it reads TRUE at the end.
		clearing = true;
		Glide.with(BasicConfig.getInstance().getAppContext()).clear(imageView);
		imageView.setImageDrawable(null);
		imageView.setTag(PAUSED_FLAG_KEY_ID, Boolean.TRUE);
		clearing = false;
		return true;
	}

	private static int getDefaultHeight() {
		// Example: a base height of 1000 gives 850; a non-positive result becomes
		// Integer.MIN_VALUE, i.e. full size.
		int size = (int) (ImageConfig.getHalfPrecisionRgb565().getImageSize()
				.getHeight() * getDefaultScale());
		return size > 0 ? size : Integer.MIN_VALUE;
	}

	/**
	 * Remove {@code url} from the in-process cache.
	 */
	public static void evictUrl(String url) {
		evictFromCache(url, null);
	}

	private static int getDefaultWidth() {
		int size = (int) (ImageConfig.getHalfPrecisionRgb565().getImageSize()
				.getWidth() * getDefaultScale());
		return size > 0 ? size : Integer.MIN_VALUE;
	}

	/**
	 * The config must match the one used when caching, since it decides between the unsized and
	 * the sized key.
	 */
	public static void evictFromCache(String url, ImageConfig config) {
		String cacheKey;
		if (StringUtils.isEmpty(url)) {
			return;
		}
		if (config == null) {
			cacheKey = buildCacheKey(url);
			getImageCache().remove(cacheKey);
		} else {
			cacheKey = buildSizedKey(url, config.getImageSize().getWidth(),
					config.getImageSize().getHeight());
			getImageCache().remove(cacheKey);
		}
	}

	/**
	 * Callers pass a placeholder resource as the size.
	 */
	private static ImageBitmapData newBitmapData(String url, int size) {
		ImageBitmapData imageBitmapData = new ImageBitmapData();
		imageBitmapData.url = url;
		imageBitmapData.size = size;
		return imageBitmapData;
	}

	/**
	 * Resume Glide image requests.
	 */
	public static void resumeRequests() {
		Glide.with(BasicConfig.getInstance().getAppContext()).resumeRequests();
	}

	public static LruResourceCache getResourceCache() {
		return resourceCache;
	}

	/**
	 * Blocks on Glide's download future, so it is refused on the main thread in debuggable builds.
	 * Integer.MIN_VALUE requests the original size; the downloaded cache file is then copied to
	 * saveto. Bad input or a failed download throws.
	 */
	public static void savePhotoSync(final String url, final File saveto) throws Exception {
		if (BasicConfig.getInstance().isDebuggable() && YYTaskExecutor.isMainThread()) {
			throw new RuntimeException("please don not call savePhotoSync in Main Thread!");
		}
		if (StringUtils.isEmpty(url) || saveto == null) {
			throw new RuntimeException("savePhotoSync : url or saveto is null");
		}
		File downloaded = Glide.with(BasicConfig.getInstance().getAppContext())
				.load(url)
				.downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
		if (downloaded == null) {
			throw new RuntimeException("savePhotoSync : load url error" + url);
		}
		BasicFileUtils.copyFile(downloaded, saveto);
	}

	/**
	 * onLoaded receives a Drawable from the WebP/GIF branch and a Bitmap from the bitmap branch.
	 */
	public interface ImageLoadListener {
		void onLoadFailed(Exception exc);

		void onLoaded(Object image);
	}

	public interface BitmapLoadListener {
		void onBitmapLoaded(Bitmap bitmap);

		void onLoadFailed(Exception exc);
	}

	/**
	 * Display request kept as the view's data tag. -1 sizes and resources mean unset, and circle,
	 * round and transformations are mutually exclusive, with transformations first.
	 */
	public static class ImageData {
		public ImageLoadListener listener;
		public YYBitmapTransformation[] transformations;
		public String url;

		/**
		 * Set only by buildAndDisplay and not touched by reset.
		 */
		public String sourceUrl;
		public boolean circle = false;
		public boolean round = false;
		public int height = -1;
		public int errorRes = -1;
		public Drawable errorDrawable;
		public float sizeMultiplier = getDefaultScale();
		public int width = -1;
		public boolean skipMemoryCache = false;
		public boolean skipDiskCache = false;
		public int placeholderRes = -1;
		public Drawable placeholder;

		/**
		 * Restores every option to its default but leaves url and sourceUrl, which the caller sets
		 * next.
		 */
		public void reset() {
			this.placeholderRes = -1;
			this.errorRes = -1;
			this.sizeMultiplier = getDefaultScale();
			this.width = UNSET_WIDTH;
			this.height = UNSET_HEIGHT;
			this.circle = false;
			this.round = false;
			this.listener = null;
			this.placeholder = null;
			this.errorDrawable = null;
			this.transformations = null;
			this.skipMemoryCache = false;
			this.skipDiskCache = false;
		}
	}

	/**
	 * Fluent builder over a fresh ImageData. display() passes the view and data to
	 * displayImageData, so off-thread calls are queued the same way.
	 */
	public static class Builder {
		private ImageData data;
		private ImageView view;

		private Builder() {
		}

		public Builder(ImageView imageView, String url) {
			this(imageView, url, -1);
		}

		public static Builder createWithUrl(ImageView imageView, String url) {
			return new Builder(imageView, url);
		}

		public Builder setErrorRes(int errorRes) {
			this.data.errorRes = errorRes;
			return this;
		}

		public void display() {
			ImageLoader.displayImageData(this.view, this.data);
		}

		/**
		 * Repoints the builder at an existing view and ImageData, so later setters change that
		 * object in place.
		 */
		public Builder reset(ImageView imageView, ImageData imageData) {
			this.view = imageView;
			this.data = imageData;
			return this;
		}

		public Builder setListener(ImageLoadListener listener) {
			this.data.listener = listener;
			return this;
		}

		public Builder setPlaceholder(Drawable drawable) {
			this.data.placeholder = drawable;
			return this;
		}

		public Builder setRound(boolean round) {
			this.data.round = round;
			return this;
		}

		public Builder setSizeMultiplier(float sizeMultiplier) {
			this.data.sizeMultiplier = sizeMultiplier;
			return this;
		}

		public Builder setTransformations(YYBitmapTransformation... transformations) {
			// An empty array is stored as null so circle or round can still apply. Otherwise the
			// array is copied, so later changes to the caller's array do not affect a queued
			// display.
			if (transformations == null || transformations.length <= 0) {
				this.data.transformations = null;
			} else {
				this.data.transformations = new YYBitmapTransformation[transformations.length];
				for (int i = 0; i < transformations.length; i++) {
					this.data.transformations[i] = transformations[i];
				}
			}
			return this;
		}

		public Builder(ImageView imageView, String url, int placeholderRes) {
			this.view = imageView;
			ImageData imageData = new ImageData();
			this.data = imageData;
			imageData.url = url;
			this.data.placeholderRes = placeholderRes;
		}

		public Builder setErrorDrawable(Drawable errorDrawable) {
			this.data.errorDrawable = errorDrawable;
			return this;
		}

		public Builder setSkipMemoryCache(boolean skipMemoryCache) {
			this.data.skipMemoryCache = skipMemoryCache;
			return this;
		}

		public Builder setSkipDiskCache(boolean skipDiskCache) {
			this.data.skipDiskCache = skipDiskCache;
			return this;
		}

		public Builder setSize(int width, int height) {
			// A size that fails isValidSize is silently ignored, leaving -1 so the sizeMultiplier
			// path is used.
			if (ImageLoader.isValidSize(width, height)) {
				this.data.width = width;
				this.data.height = height;
			} else {
				BasicConfig.getInstance().isDebuggable();
			}
			return this;
		}

		public Builder setCircle(boolean circle) {
			this.data.circle = circle;
			return this;
		}

		public static Builder create(ImageView imageView, String url, int placeholderRes) {
			Builder builder = new Builder(imageView, url, placeholderRes);
			return builder;
		}
	}

	/**
	 * Tag for views shown through displayImage. size holds the placeholder resource that restore
	 * passes back to displayImage, and -1 means none was recorded.
	 */
	public static class ImageBitmapData {
		public String url;
		public int size = -1;
		private static final int UNSET = -1;
	}
}
