/*
 * Reads and writes the system clipboard's primary clip, keeping the last text seen or written in a
 * static cache that later reads can return without touching the clipboard. getClipboardText reads
 * synchronously and returns the cache whenever it is non-null. getTextFromClipboard reports
 * through a callback and goes to the clipboard only when the cache is null or empty. In that case
 * fetchTextFromClipboardAsync schedules the read on the resumed activity's decor view, or on a
 * queue executor from Android 12 up, and each failure after a callback is given still reports "".
 * copyToClipboard sets the cache before writing, and clearCachedText forces the next read back to
 * the clipboard.
 */
package com.yy.mobile.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.activity.YYActivityManager;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.IQueueTaskExecutor;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import java.util.Arrays;

public class ClipboardUtil {

	private static final String TAG = "ClipboardUtil";

	/**
	 * Created on first use by getTaskExecutor and then reused for every later async read on
	 * Android 12 and up.
	 */
	private static IQueueTaskExecutor taskExecutor;

	/**
	 * Null means nothing is cached; "" counts as cached for getClipboardText, but
	 * getTextFromClipboard treats it as empty and reads again.
	 */
	private static String cachedText;

	public static void setCachedText(String cachedText) {
		ClipboardUtil.cachedText = cachedText;
	}

	public static void clearCachedText() {
		cachedText = null;
	}

	public static IQueueTaskExecutor getTaskExecutor() {
		if (taskExecutor == null) {
			taskExecutor = YYTaskExecutor.newQueueExecutor();
		}
		return taskExecutor;
	}

	/**
	 * After this runs the cache is never null, so later calls return it even if the clipboard
	 * changes, until clearCachedText or an async read resets it. Example: empty clipboard gives
	 * text "", the cache becomes "", and "" is returned.
	 */
	public static String getClipboardText(Context context) {
		String result = "";
		if (cachedText != null) {
			return cachedText;
		}
		try {
			ClipboardManager cmb = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (cmb == null) {
				return "";
			}
			ClipData clipData = cmb.getPrimaryClip();
			CharSequence text;
			if (clipData != null && clipData.getItemCount() > 0) {
				text = clipData.getItemAt(0).getText();
			} else {
				text = "";
			}
			if (text != null) {
				result = text.toString();
			}
			cachedText = result;
		} catch (Throwable e) {
			MLog.logErrorWithThrowable(TAG, "err happend", e);
			// On any throwable the cache takes whatever result holds so far: "" or the already
			// converted text.
			cachedText = result.toString();
		}
		return cachedText;
	}

	/**
	 * With a non-empty cache the callback runs at once on the calling thread; null and "" both
	 * fall through to the async read.
	 */
	public static void getTextFromClipboard(Context context, Function function) {
		if (!TextUtils.isEmpty(cachedText)) {
			function.onTextReceived(cachedText);
			return;
		}

		fetchTextFromClipboardAsync(context, function);
	}

	@TargetApi(Build.VERSION_CODES.P)
	public static void fetchTextFromClipboardAsync(Context context, final Function callback) {
		if (callback == null) {
			MLog.logInfo(TAG, "getTextFroClipFromAndroidQ function is null");
			return;
		}
		// Each branch calls back exactly once and stores either the text or null, so an empty or
		// missing clip never leaves "" in the cache.
		final Runnable task = () -> {
			MLog.logInfo(TAG, "begin to getTextFroClipFromAndroidQ ");
			Context finalContext = context;
			if (finalContext == null) {
				MLog.logInfo(TAG, "getTextFroClipFromAndroidQ context is null");
				cachedText = null;
				callback.onTextReceived("");
				return;
			}
			ClipboardManager clipboardManager = (ClipboardManager) finalContext
					.getSystemService(Context.CLIPBOARD_SERVICE);

			boolean hasPrimaryClip = false;
			// Any exception here, including a NullPointerException from a null manager, is logged
			// and leaves hasPrimaryClip false, which sends control to the final else branch.
			try {
				hasPrimaryClip = clipboardManager.hasPrimaryClip();
			} catch (Exception e) {
				MLog.logErrorWithThrowable(TAG, "getTextFroClipFromAndroidQ# ", e);
			}

			if (clipboardManager != null && hasPrimaryClip) {
				MLog.logInfo(TAG, "getTextFroClipFromAndroidQ has hasPrimaryClip= " + hasPrimaryClip);

				ClipData clipData = null;
				// A failed read leaves clipData null, which takes the "itemCount less than 1"
				// branch and reports "".
				try {
					clipData = clipboardManager.getPrimaryClip();
				} catch (Throwable e) {
					MLog.logWarn(TAG, "DeadSystemException ");
				}

				if (clipData != null && clipData.getItemCount() >= 1) {
					ClipData.Item item = clipData.getItemAt(0);
					if (item == null) {
						MLog.logInfo(TAG, "getTextFroClipFromAndroidQ ClipData.Item is null");
						cachedText = null;
						callback.onTextReceived("");
						return;
					}
					CharSequence clipText = item.getText();
					MLog.logInfo(TAG, "get clipText== " + clipText);
					if (TextUtils.isEmpty(clipText)) {
						cachedText = null;
						callback.onTextReceived("");
					} else {
						cachedText = clipText.toString();
						callback.onTextReceived(clipText.toString());
					}
				} else {
					MLog.logInfo(TAG, "getTextFroClipFromAndroidQ clipData is null or itemCount less than 1");
					cachedText = null;
					callback.onTextReceived("");
				}
			} else {
				MLog.logInfo(TAG, "getTextFroClipFromAndroidQ clipboardManager is null or has not primaryClip");
				cachedText = null;
				callback.onTextReceived("");
			}
		};
		// Dispatch on every version needs a resumed activity; without one the callback gets ""
		// straight away and the task never runs.
		Activity resumedActivity = YYActivityManager.INSTANCE.getCurrentActivity();

		if (resumedActivity != null) {
			try {
				// Below API S the task is posted to the decor view and runs on that view's thread;
				// from S on it runs on the queue executor with zero delay.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
					Window window = resumedActivity.getWindow();
					if (window != null) {
						View decorView = window.getDecorView();
						if (decorView != null) {
							decorView.post(task);
						} else {
							MLog.logInfo(TAG, "getTextFroClipFromAndroidQ decorView is null");
							callback.onTextReceived("");
						}
					} else {
						MLog.logInfo(TAG, "getTextFroClipFromAndroidQ window is null");
						callback.onTextReceived("");
					}
				} else {
					getTaskExecutor().execute(task, 0);
				}
			} catch (Throwable e) {
				MLog.logErrorWithThrowable(TAG, "err getTextFroClipFromAndroidQ", e);
				callback.onTextReceived("");
			}
		} else {
			MLog.logInfo(TAG, "getTextFroClipFromAndroidQ activity is null");
			callback.onTextReceived("");
		}
	}

	/**
	 * Reads straight from the app context and neither uses nor updates the cache; with no try
	 * block, clipboard exceptions reach the caller.
	 */
	public static String getPrimaryClipText() {
		ClipboardManager clipboardManager = (ClipboardManager) BasicConfig.getInstance().getAppContext()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {
			ClipData clipData = clipboardManager.getPrimaryClip();
			if (clipData != null && clipData.getItemCount() >= 1) {
				ClipData.Item item = clipData.getItemAt(0);
				if (item == null) {
					return "";
				}
				CharSequence clipText = item.getText();
				if (TextUtils.isEmpty(clipText)) {
					return "";
				} else {
					return clipText.toString();
				}
			}
		}
		return "";
	}

	public static void copyToClipboard(Context context, String text) {
		try {
			ClipboardManager cmb = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (cmb == null) {
				return;
			}
			// The cache is set before setPrimaryClip, so if the write throws, later cached reads
			// still return this text.
			cachedText = text;
			ClipData clipData = ClipData.newPlainText("content", text);
			cmb.setPrimaryClip(clipData);
			// In debuggable builds, each write logs the caller's stack at warn level.
			if (BasicConfig.getInstance().isDebuggable()) {
				MLog.logWarn(TAG, "clean by?" + Arrays.toString(Thread.currentThread().getStackTrace()));
			}
		} catch (Throwable e) {
			MLog.logErrorWithThrowable(TAG, "err happend", e);
		}
	}

	/**
	 * Receives the text, or "" on any miss; it may run on the calling thread, the decor view's
	 * thread or an executor thread.
	 */
	public interface Function {
		void onTextReceived(String text);
	}
}
