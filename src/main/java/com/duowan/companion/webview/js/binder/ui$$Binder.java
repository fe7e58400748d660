/*
 * Routes script calls in the "ui" module to native handler objects. Each bound object gets one
 * handler instance per handler class, and several script names can share that instance. inject
 * must come first: it creates the identity-keyed cache and fills the name list that contains
 * reads. invoke finds the branch by exact name, creates or reuses the handler, reads an Android
 * Context from the JsApiParam holder, and then calls the handler on the spot. For a cross-process
 * param that carries a delegate, invoke instead wraps the call in a Runnable, passes it on and
 * returns null. release drops the object's handler map and calls release() on handlers that
 * implement JsLifecycleProvider.
 */
package com.duowan.companion.webview.js.binder;

import com.duowan.appupdatelib.utils.CommonUtils2;
import com.duowan.companion.webview.jsInterface.UiJsParam;
import com.duowan.companion.webview.method.data.Feedback;
import com.duowan.companion.webview.method.ui.ClearTopActivity;
import com.duowan.companion.webview.method.ui.CloseVideoChat;
import com.duowan.companion.webview.method.ui.CommonUiMethods;
import com.duowan.companion.webview.method.ui.GalleryUiMethods;
import com.duowan.companion.webview.method.ui.GotoAddressBook;
import com.duowan.companion.webview.method.ui.GotoHomePage;
import com.duowan.companion.webview.method.ui.GotoMethods;
import com.duowan.companion.webview.method.ui.GotoThirdApp;
import com.duowan.companion.webview.method.ui.HideWebLoadingUIMethods;
import com.duowan.companion.webview.method.ui.KeepScreenOn;
import com.duowan.companion.webview.method.ui.LaunchPayView;
import com.duowan.companion.webview.method.ui.Logout;
import com.duowan.companion.webview.method.ui.NavigationBarUiMethods;
import com.duowan.companion.webview.method.ui.OpenNotificationPermission;
import com.duowan.companion.webview.method.ui.OpenSettings;
import com.duowan.companion.webview.method.ui.PermissionChecker;
import com.duowan.companion.webview.method.ui.PopViewController;
import com.duowan.companion.webview.method.ui.RequestAutoStartSettings;
import com.duowan.companion.webview.method.ui.RequestBatteryOptimization;
import com.duowan.companion.webview.method.ui.RequestLocationPermission;
import com.duowan.companion.webview.method.ui.RequestNotifyPermission;
import com.duowan.companion.webview.method.ui.SaveLocalImage;
import com.duowan.companion.webview.method.ui.SetBadge;
import com.duowan.companion.webview.method.ui.SetNavigationBarAppearance;
import com.duowan.companion.webview.method.ui.SetPasteboard;
import com.duowan.companion.webview.method.ui.SetSecurePageMethods;
import com.duowan.companion.webview.method.ui.SetWebViewSettings;
import com.duowan.companion.webview.method.ui.ShowActionSheet;
import com.duowan.companion.webview.method.ui.ShowAlertDialog;
import com.duowan.companion.webview.method.ui.ShowLocalPush;
import com.duowan.companion.webview.method.ui.ShowLoginDialog;
import com.duowan.companion.webview.method.ui.ShowLoginPage;
import com.duowan.companion.webview.method.ui.ShowUpgradeDialog;
import com.duowan.companion.webview.method.ui.VerifyCallback;
import com.duowan.companion.webview.method.ui.VibratorMethods;
import com.duowan.companion.webview.method.ui.WebPopUiMethods;
import com.yy.mobile.js.BaseCrossProcessApiParam;
import com.yy.mobile.js.JsApiParam;
import com.yy.mobile.js.JsBinder;
import com.yy.mobile.js.JsLifecycleProvider;
import com.yy.mobile.util.javascript.apiModule.IApiModule;
import com.yy.mobile.util.json.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * JsBinder for the "ui" module; all state is per binder instance. Handler classes map to script
 * names many-to-one. For a given bound object, goto, gotoBrowser and gotoMarket share one
 * GotoMethods. The nine names from setPullRefreshEnable to share share one CommonUiMethods.
 * PermissionChecker, NavigationBarUiMethods and GalleryUiMethods each serve two or three names.
 */
public class ui$$Binder implements JsBinder {
	/**
	 * Outer key is System.identityHashCode of a bound object, inner key is a handler's fully
	 * qualified class name, and the value is the handler. Null until the first inject. Example:
	 * for an object with identity hash 12345, calling toast and then copyText leaves the single
	 * entry 12345 -> {"com.duowan.companion.webview.method.ui.CommonUiMethods" -> one instance},
	 * because both names use the same key.
	 */
	private Map<Integer, Map<String, Object>> bindObjs;
	/**
	 * Script names this module answers to, filled once by the first inject and shared by every
	 * object bound afterwards. While it is null, contains reports every name as absent.
	 */
	private List<String> methods;

	/**
	 * Tells the caller whether this binder handles a name. Before any inject the list is null and
	 * the answer is false for every name.
	 */
	@Override
	public boolean contains(String method) {
		if (methods != null) {
			// List.contains compares with equals, so matching is exact and case-sensitive: "toast"
			// is found, "Toast" is not.
			return methods.contains(method);
		}
		return false;
	}

	/**
	 * Returns the same constant for every instance; it does not depend on any bound object or on
	 * inject having run.
	 */
	@Override
	public String getModuleName() {
		return "ui";
	}

	/**
	 * Registers object under its identity hash and builds the shared name list on the first call.
	 * Repeating inject for the same object keeps its existing handler map, so handlers created by
	 * earlier invoke calls survive. Because the identity hash is used, an overridden hashCode on
	 * the object has no effect on which entry it gets.
	 */
	@Override
	public void inject(Object object) {
		// The outer map is created lazily here; release returns without doing anything before this
		// point because it checks bindObjs for null.
		if (bindObjs == null) {
			bindObjs = new ConcurrentHashMap<Integer, Map<String, Object>>();
		}
		// The same object yields the same identity hash for its whole lifetime, and invoke and
		// release compute the key with this same call.
		Integer id = System.identityHashCode(object);
		// Only a missing key gets a new empty map, so a second inject cannot discard handlers
		// already cached for the object.
		if (!bindObjs.containsKey(id)) {
			Map<String, Object> objMap = new ConcurrentHashMap<String, Object>();
			bindObjs.put(id, objMap);
		}
		// Built once per binder; objects injected later reuse the same list, so every bound object
		// exposes the same names.
		if (methods == null) {
			// Each add copies the backing array. This list is written only in this block, so after
			// filling it is only read by contains.
			methods = new CopyOnWriteArrayList<>();
			// Every name added here has a branch with the identical string in invoke, in the same
			// order. A name added here without a matching branch would pass contains but make
			// invoke return the not-matched error string.
			methods.add("openNotificationPermission");
			methods.add("showAlertDialog");
			methods.add("setWebViewSettings");
			// The capital B in submitFeedBack is part of the name, and the invoke branch compares
			// against exactly this spelling.
			methods.add("submitFeedBack");
			// These three names resolve to one GotoMethods instance per bound object, so state a
			// call leaves in it is visible to the other two.
			methods.add("goto");
			methods.add("gotoBrowser");
			methods.add("gotoMarket");
			methods.add("showLoginDialog");
			methods.add("showLocalPush");
			methods.add("hideLoadingUI");
			methods.add("popViewController");
			methods.add("openSettings");
			methods.add("keepScreenOn");
			methods.add("verifyCallback");
			methods.add("setBadgeNumber");
			methods.add("setSecurePage");
			// The nine names from here through share all route to one CommonUiMethods instance for
			// each bound object.
			methods.add("setPullRefreshEnable");
			methods.add("copyText");
			methods.add("toast");
			methods.add("toastCenter");
			methods.add("webViewLog");
			methods.add("getOrientation");
			methods.add("openEditKeyboard");
			methods.add("getStatusBarHeight");
			methods.add("share");
			methods.add("logout");
			// The script name finishVideoChatIfNeeded is handled by the CloseVideoChat method
			// closeVideoChat.
			methods.add("finishVideoChatIfNeeded");
			methods.add("gotoAddressBook");
			methods.add("setPasteboard");
			methods.add("clearTop");
			methods.add("launchPayView");
			// checkPermission and requestPermission share one PermissionChecker. The location and
			// notification permission names further down have handler classes of their own.
			methods.add("checkPermission");
			methods.add("requestPermission");
			methods.add("showUpgradeDialog");
			methods.add("showActionSheet");
			methods.add("setVibrator");
			methods.add("gotoHomePage");
			// setNavigationBarAppearance has its own handler class, separate from the
			// NavigationBarUiMethods instance behind the next three names.
			methods.add("setNavigationBarAppearance");
			methods.add("requestLocationPermission");
			methods.add("setNavigationBar");
			methods.add("hideBackBtn");
			methods.add("showBackBtn");
			methods.add("saveLocalImage");
			methods.add("showLoginPage");
			methods.add("requestNotificationPermission");
			// The three gallery names share one GalleryUiMethods instance.
			methods.add("openCameraOrAlbum");
			methods.add("openCameraOrAlbumCommon");
			methods.add("openSystemGallery");
			methods.add("showWebPopupWindow");
			methods.add("gotoThirdApp");
			methods.add("requestBatteryOptimization");
			methods.add("requestAutoStartSettings");
		}
	}

	/**
	 * Dispatches one call by exact name. It returns the handler's string for direct calls that
	 * pass it through. It returns null for branches that ignore the handler's outcome, for every
	 * call handed to a cross-process delegate, and for a null name. When nothing matches it
	 * returns the literal "error:not match the method". Every handler call receives jsCallback,
	 * which is the only way to report back whenever invoke itself returns null.
	 */
	@Override
	public String invoke(final Object object, String method, String params, IApiModule.IJSCallback jsCallback, JsApiParam jsApiParam) {
		// A null name returns null and touches no state. A non-null name with no branch falls
		// through every comparison to the error string at the end.
		if (method == null) {
			return null;
		}
		// Every branch repeats three steps: find or create the bound object's handler map, create
		// the handler once under its class name, and read the Context from the holder. Here the
		// context, the raw params string and the callback go to OpenNotificationPermission.invoke,
		// and its string is returned.
		if ("openNotificationPermission".equals(method)) {
			// The unchecked cast treats whatever getByIdentity returns for object from bindObjs as
			// that object's handler cache for this call.
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			// An object with no map, because it was never injected or was already released, gets a
			// fresh empty one here. This requires that an earlier inject has created bindObjs.
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				// Stored under the same identity-hash key that inject and release use, so a later
				// release finds and clears this map too.
				bindObjs.put(id, objMap);
			}
			// The handler is created on first use only. Later calls for the same object reuse that
			// instance and any state it keeps between calls.
			if (objMap.get("com.duowan.companion.webview.method.ui.OpenNotificationPermission") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.OpenNotificationPermission", new OpenNotificationPermission());
			}
			// The context stays null when jsApiParam or its holder is null, and handlers then
			// receive null as their context.
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				// Whatever the holder's get() returns is cast to Context and passed on unchanged.
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			// No delegate path: the handler runs on the calling thread and its string goes
			// straight back to the caller.
			return ((OpenNotificationPermission) objMap.get("com.duowan.companion.webview.method.ui.OpenNotificationPermission")).invoke(params, ___c___, jsCallback);
		}
		// Reads the context like every branch, but hands the handler jsApiParam cast to UiJsParam
		// instead. The cast succeeds for null or a UiJsParam and throws ClassCastException for any
		// other JsApiParam type.
		if ("showAlertDialog".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.ShowAlertDialog") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.ShowAlertDialog", new ShowAlertDialog());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((ShowAlertDialog) objMap.get("com.duowan.companion.webview.method.ui.ShowAlertDialog")).invoke(params, (UiJsParam)jsApiParam, jsCallback);
		}
		// Same call shape as showAlertDialog: params, the UiJsParam view of jsApiParam and the
		// callback, with the handler's string returned directly.
		if ("setWebViewSettings".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.SetWebViewSettings") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.SetWebViewSettings", new SetWebViewSettings());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((SetWebViewSettings) objMap.get("com.duowan.companion.webview.method.ui.SetWebViewSettings")).invoke(params, (UiJsParam)jsApiParam, jsCallback);
		}
		// The only handler class taken from the data package rather than ui. Its cache key is its
		// own class name, so it cannot collide with a ui handler in the same map. Only params and
		// the callback are passed.
		if ("submitFeedBack".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.data.Feedback") == null) {
				objMap.put("com.duowan.companion.webview.method.data.Feedback", new Feedback());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((Feedback) objMap.get("com.duowan.companion.webview.method.data.Feedback")).feedback(params, jsCallback);
		}
		// First branch with a cross-process path. The GotoMethods fetched here is the same
		// instance gotoBrowser and gotoMarket use for this bound object.
		if ("goto".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.GotoMethods") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.GotoMethods", new GotoMethods());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			// Only a BaseCrossProcessApiParam can take the delegate path. Any other param type, or
			// null, goes to the direct call at the end of the branch.
			if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
				BaseCrossProcessApiParam b = (BaseCrossProcessApiParam) jsApiParam;
				// A cross-process param without a delegate still gets a direct call on this
				// thread, just below the delegate block.
				if (b.getJsMethodDelegate() != null) {
					// The final copies let the anonymous Runnable capture the map and the params.
					// The handler is looked up from the map again when the Runnable runs, not now.
					final Map<String, Object> ___m___ = objMap;
					final String ___p___ = params;
					// Whatever the delegate does with the Runnable, invoke returns right after
					// handing it over, so the handler's return value never reaches this caller.
					b.getJsMethodDelegate().executeJsMethod( 
					         new Runnable() {
					             // The Runnable reads the context from the holder again when it
					             // runs instead of using ___c___, so it gets whatever the holder
					             // holds at that moment.
					             @Override 
					            public void run() {
					                ((GotoMethods) ___m___.get("com.duowan.companion.webview.method.ui.GotoMethods")).invoke(___p___, (android.content.Context)jsApiParam.getContextHolder().get(), jsCallback, (UiJsParam)jsApiParam);
									}
								}
							);
							// Every delegated call answers null to the script caller; any result
							// has to travel through jsCallback.
							return null;
				}
				// A cross-process param with no delegate makes the same call as the fallback line
				// below and returns its string.
				return ((GotoMethods) objMap.get("com.duowan.companion.webview.method.ui.GotoMethods")).invoke(params, ___c___, jsCallback, (UiJsParam)jsApiParam);
			}
			// Ordinary params call GotoMethods.invoke on the current thread with params, context,
			// callback and UiJsParam, in that order.
			return ((GotoMethods) objMap.get("com.duowan.companion.webview.method.ui.GotoMethods")).invoke(params, ___c___, jsCallback, (UiJsParam)jsApiParam);
		}
		// Reuses the GotoMethods already created by goto or gotoMarket, if there is one, and calls
		// its gotoBrowser with params, context and the callback.
		if ("gotoBrowser".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.GotoMethods") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.GotoMethods", new GotoMethods());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
				BaseCrossProcessApiParam b = (BaseCrossProcessApiParam) jsApiParam;
				if (b.getJsMethodDelegate() != null) {
					final Map<String, Object> ___m___ = objMap;
					final String ___p___ = params;
					b.getJsMethodDelegate().executeJsMethod( 
					         new Runnable() {
					             // Inside the delegated Runnable the context argument is null
					             // rather than one read from the holder. The direct calls below
					             // pass ___c___.
					             @Override 
					            public void run() {
					                ((GotoMethods) ___m___.get("com.duowan.companion.webview.method.ui.GotoMethods")).gotoBrowser(___p___, null, jsCallback);
									}
								}
							);
							return null;
				}
				// Direct path for a cross-process param without a delegate; the handler's string
				// is returned.
				return ((GotoMethods) objMap.get("com.duowan.companion.webview.method.ui.GotoMethods")).gotoBrowser(params, ___c___, jsCallback);
			}
			return ((GotoMethods) objMap.get("com.duowan.companion.webview.method.ui.GotoMethods")).gotoBrowser(params, ___c___, jsCallback);
		}
		// Third name on the shared GotoMethods, routed to gotoMarket with the same argument order
		// as gotoBrowser.
		if ("gotoMarket".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.GotoMethods") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.GotoMethods", new GotoMethods());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
				BaseCrossProcessApiParam b = (BaseCrossProcessApiParam) jsApiParam;
				if (b.getJsMethodDelegate() != null) {
					final Map<String, Object> ___m___ = objMap;
					final String ___p___ = params;
					b.getJsMethodDelegate().executeJsMethod( 
					         new Runnable() {
					             // As in gotoBrowser, the delegated call passes null for the
					             // context.
					             @Override 
					            public void run() {
					                ((GotoMethods) ___m___.get("com.duowan.companion.webview.method.ui.GotoMethods")).gotoMarket(___p___, null, jsCallback);
									}
								}
							);
							return null;
				}
				return ((GotoMethods) objMap.get("com.duowan.companion.webview.method.ui.GotoMethods")).gotoMarket(params, ___c___, jsCallback);
			}
			return ((GotoMethods) objMap.get("com.duowan.companion.webview.method.ui.GotoMethods")).gotoMarket(params, ___c___, jsCallback);
		}
		// No path here returns a handler result, so this name always answers null. The arguments
		// run context first, then params, the UiJsParam and the callback.
		if ("showLoginDialog".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.ShowLoginDialog") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.ShowLoginDialog", new ShowLoginDialog());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
				BaseCrossProcessApiParam b = (BaseCrossProcessApiParam) jsApiParam;
				if (b.getJsMethodDelegate() != null) {
					final Map<String, Object> ___m___ = objMap;
					final String ___p___ = params;
					b.getJsMethodDelegate().executeJsMethod( 
					         new Runnable() {
					             // The delegated call re-reads the context from the holder, so its
					             // arguments match the direct call apart from when the context is
					             // obtained.
					             @Override 
					            public void run() {
									((ShowLoginDialog) ___m___.get("com.duowan.companion.webview.method.ui.ShowLoginDialog")).showLoginDialog((android.content.Context)jsApiParam.getContextHolder().get(), ___p___, (UiJsParam)jsApiParam, jsCallback);
								}
							}
						);
						return null;
				}
				((ShowLoginDialog) objMap.get("com.duowan.companion.webview.method.ui.ShowLoginDialog")).showLoginDialog(___c___, params, (UiJsParam)jsApiParam, jsCallback);
				// A cross-process param without a delegate gets a direct call, and the branch then
				// answers null.
				return null;
			}
			((ShowLoginDialog) objMap.get("com.duowan.companion.webview.method.ui.ShowLoginDialog")).showLoginDialog(___c___, params, (UiJsParam)jsApiParam, jsCallback);
			return null;
		}
		// No delegate path at all: even a cross-process param is handled on the calling thread,
		// and the handler's string is returned. The handler receives both the context and the
		// UiJsParam.
		if ("showLocalPush".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.ShowLocalPush") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.ShowLocalPush", new ShowLocalPush());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((ShowLocalPush) objMap.get("com.duowan.companion.webview.method.ui.ShowLocalPush")).showLocalPush(params, ___c___, (UiJsParam)jsApiParam, jsCallback);
		}
		// Handled directly by hideLoadingUI with params, the UiJsParam view and the callback, and
		// its string is returned.
		if ("hideLoadingUI".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.HideWebLoadingUIMethods") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.HideWebLoadingUIMethods", new HideWebLoadingUIMethods());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((HideWebLoadingUIMethods) objMap.get("com.duowan.companion.webview.method.ui.HideWebLoadingUIMethods")).hideLoadingUI(params, (UiJsParam)jsApiParam, jsCallback);
		}
		// The handler gets both the context and the UiJsParam, and its result is returned
		// directly; there is no delegate path.
		if ("popViewController".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.PopViewController") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.PopViewController", new PopViewController());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((PopViewController) objMap.get("com.duowan.companion.webview.method.ui.PopViewController")).popViewController(params, ___c___, (UiJsParam)jsApiParam, jsCallback);
		}
		// Same shape as openNotificationPermission: params, context and callback, with a direct
		// string result.
		if ("openSettings".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.OpenSettings") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.OpenSettings", new OpenSettings());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((OpenSettings) objMap.get("com.duowan.companion.webview.method.ui.OpenSettings")).invoke(params, ___c___, jsCallback);
		}
		// This branch always answers null. Its argument order is context, params, callback, unlike
		// openSettings, which takes params first.
		if ("keepScreenOn".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.KeepScreenOn") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.KeepScreenOn", new KeepScreenOn());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
				BaseCrossProcessApiParam b = (BaseCrossProcessApiParam) jsApiParam;
				if (b.getJsMethodDelegate() != null) {
					final Map<String, Object> ___m___ = objMap;
					final String ___p___ = params;
					b.getJsMethodDelegate().executeJsMethod( 
					         new Runnable() {
					             // Through the delegate, KeepScreenOn receives a null context,
					             // while the direct calls below receive ___c___.
					             @Override 
					            public void run() {
									((KeepScreenOn) ___m___.get("com.duowan.companion.webview.method.ui.KeepScreenOn")).keepScreenOn(null, ___p___, jsCallback);
								}
							}
						);
						return null;
				}
				((KeepScreenOn) objMap.get("com.duowan.companion.webview.method.ui.KeepScreenOn")).keepScreenOn(___c___, params, jsCallback);
				return null;
			}
			((KeepScreenOn) objMap.get("com.duowan.companion.webview.method.ui.KeepScreenOn")).keepScreenOn(___c___, params, jsCallback);
			return null;
		}
		// Always answers null. The delegated call re-reads the context from the holder, as
		// showLoginDialog does, and the UiJsParam is passed on every path.
		if ("verifyCallback".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.VerifyCallback") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.VerifyCallback", new VerifyCallback());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
				BaseCrossProcessApiParam b = (BaseCrossProcessApiParam) jsApiParam;
				if (b.getJsMethodDelegate() != null) {
					final Map<String, Object> ___m___ = objMap;
					final String ___p___ = params;
					b.getJsMethodDelegate().executeJsMethod( 
					         new Runnable() {
					             @Override 
					            public void run() {
									((VerifyCallback) ___m___.get("com.duowan.companion.webview.method.ui.VerifyCallback")).verifyCallback((android.content.Context)jsApiParam.getContextHolder().get(), ___p___, (UiJsParam)jsApiParam, jsCallback);
								}
							}
						);
						return null;
				}
				((VerifyCallback) objMap.get("com.duowan.companion.webview.method.ui.VerifyCallback")).verifyCallback(___c___, params, (UiJsParam)jsApiParam, jsCallback);
				return null;
			}
			((VerifyCallback) objMap.get("com.duowan.companion.webview.method.ui.VerifyCallback")).verifyCallback(___c___, params, (UiJsParam)jsApiParam, jsCallback);
			return null;
		}
		// Direct only: params, context, UiJsParam and callback, and the handler's string is
		// returned even for cross-process params.
		if ("setBadgeNumber".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.SetBadge") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.SetBadge", new SetBadge());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((SetBadge) objMap.get("com.duowan.companion.webview.method.ui.SetBadge")).setBadgeNumber(params, ___c___, (UiJsParam)jsApiParam, jsCallback);
		}
		// Has a delegate path but still returns the handler's string on direct calls, as goto
		// does. The argument order is params, context, callback, then UiJsParam.
		if ("setSecurePage".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.SetSecurePageMethods") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.SetSecurePageMethods", new SetSecurePageMethods());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
				BaseCrossProcessApiParam b = (BaseCrossProcessApiParam) jsApiParam;
				if (b.getJsMethodDelegate() != null) {
					final Map<String, Object> ___m___ = objMap;
					final String ___p___ = params;
					b.getJsMethodDelegate().executeJsMethod( 
					         new Runnable() {
					             @Override 
					            public void run() {
					                ((SetSecurePageMethods) ___m___.get("com.duowan.companion.webview.method.ui.SetSecurePageMethods")).invoke(___p___, (android.content.Context)jsApiParam.getContextHolder().get(), jsCallback, (UiJsParam)jsApiParam);
									}
								}
							);
							return null;
				}
				return ((SetSecurePageMethods) objMap.get("com.duowan.companion.webview.method.ui.SetSecurePageMethods")).invoke(params, ___c___, jsCallback, (UiJsParam)jsApiParam);
			}
			return ((SetSecurePageMethods) objMap.get("com.duowan.companion.webview.method.ui.SetSecurePageMethods")).invoke(params, ___c___, jsCallback, (UiJsParam)jsApiParam);
		}
		// First of the nine CommonUiMethods names. It maps to the handler's invoke method, while
		// the others map to specific methods such as copyText and showToast.
		if ("setPullRefreshEnable".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.CommonUiMethods") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.CommonUiMethods", new CommonUiMethods());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((CommonUiMethods) objMap.get("com.duowan.companion.webview.method.ui.CommonUiMethods")).invoke(params, (UiJsParam)jsApiParam, jsCallback);
		}
		// Uses the same CommonUiMethods instance as setPullRefreshEnable and the toast names.
		// copyText receives params, the context and the callback.
		if ("copyText".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.CommonUiMethods") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.CommonUiMethods", new CommonUiMethods());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((CommonUiMethods) objMap.get("com.duowan.companion.webview.method.ui.CommonUiMethods")).copyText(params, ___c___, jsCallback);
		}
		// toast maps to showToast, and toastCenter below maps to showToastCenter. Both receive the
		// UiJsParam rather than a context.
		if ("toast".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.CommonUiMethods") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.CommonUiMethods", new CommonUiMethods());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((CommonUiMethods) objMap.get("com.duowan.companion.webview.method.ui.CommonUiMethods")).showToast(params, (UiJsParam)jsApiParam, jsCallback);
		}
		// Same arguments as toast but routed to showToastCenter on the shared instance, with the
		// result returned directly.
		if ("toastCenter".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.CommonUiMethods") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.CommonUiMethods", new CommonUiMethods());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((CommonUiMethods) objMap.get("com.duowan.companion.webview.method.ui.CommonUiMethods")).showToastCenter(params, (UiJsParam)jsApiParam, jsCallback);
		}
		// Only params and the callback reach webViewLog, and the string it returns goes back to
		// the caller.
		if ("webViewLog".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.CommonUiMethods") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.CommonUiMethods", new CommonUiMethods());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((CommonUiMethods) objMap.get("com.duowan.companion.webview.method.ui.CommonUiMethods")).webViewLog(params, jsCallback);
		}
		// The only CommonUiMethods call that receives no params: just the context and the
		// callback.
		if ("getOrientation".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.CommonUiMethods") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.CommonUiMethods", new CommonUiMethods());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((CommonUiMethods) objMap.get("com.duowan.companion.webview.method.ui.CommonUiMethods")).getOrientation(___c___, jsCallback);
		}
		// The handler's result is passed through JsonParser.toJson before returning. This is the
		// only branch in invoke that does so, so the caller receives JSON text rather than the
		// handler's value itself.
		if ("openEditKeyboard".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.CommonUiMethods") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.CommonUiMethods", new CommonUiMethods());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return JsonParser.toJson(((CommonUiMethods) objMap.get("com.duowan.companion.webview.method.ui.CommonUiMethods")).openEditKeyboard(params, ___c___, jsCallback, (UiJsParam)jsApiParam));
		}
		// Params and callback only; the handler's string is returned as is.
		if ("getStatusBarHeight".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.CommonUiMethods") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.CommonUiMethods", new CommonUiMethods());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((CommonUiMethods) objMap.get("com.duowan.companion.webview.method.ui.CommonUiMethods")).getStatusBarHeight(params, jsCallback);
		}
		// Last CommonUiMethods name. After any of the nine calls, that one instance stays in the
		// bound object's map until release removes it.
		if ("share".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.CommonUiMethods") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.CommonUiMethods", new CommonUiMethods());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((CommonUiMethods) objMap.get("com.duowan.companion.webview.method.ui.CommonUiMethods")).share(params, jsCallback);
		}
		// Always answers null. Through the delegate, Logout.logout receives a null context; the
		// direct calls pass ___c___ first, then params and the callback.
		if ("logout".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.Logout") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.Logout", new Logout());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
				BaseCrossProcessApiParam b = (BaseCrossProcessApiParam) jsApiParam;
				if (b.getJsMethodDelegate() != null) {
					final Map<String, Object> ___m___ = objMap;
					final String ___p___ = params;
					b.getJsMethodDelegate().executeJsMethod( 
					         new Runnable() {
					             @Override 
					            public void run() {
									((Logout) ___m___.get("com.duowan.companion.webview.method.ui.Logout")).logout(null, ___p___, jsCallback);
								}
							}
						);
						return null;
				}
				((Logout) objMap.get("com.duowan.companion.webview.method.ui.Logout")).logout(___c___, params, jsCallback);
				return null;
			}
			((Logout) objMap.get("com.duowan.companion.webview.method.ui.Logout")).logout(___c___, params, jsCallback);
			return null;
		}
		// Like logout, the delegated call passes null for the context, and every path answers
		// null.
		if ("finishVideoChatIfNeeded".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.CloseVideoChat") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.CloseVideoChat", new CloseVideoChat());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
				BaseCrossProcessApiParam b = (BaseCrossProcessApiParam) jsApiParam;
				if (b.getJsMethodDelegate() != null) {
					final Map<String, Object> ___m___ = objMap;
					final String ___p___ = params;
					b.getJsMethodDelegate().executeJsMethod( 
					         new Runnable() {
					             @Override 
					            public void run() {
									((CloseVideoChat) ___m___.get("com.duowan.companion.webview.method.ui.CloseVideoChat")).closeVideoChat(null, ___p___, jsCallback);
								}
							}
						);
						return null;
				}
				((CloseVideoChat) objMap.get("com.duowan.companion.webview.method.ui.CloseVideoChat")).closeVideoChat(___c___, params, jsCallback);
				return null;
			}
			((CloseVideoChat) objMap.get("com.duowan.companion.webview.method.ui.CloseVideoChat")).closeVideoChat(___c___, params, jsCallback);
			return null;
		}
		// GotoAddressBook.invoke receives only jsCallback and not params. The branch answers null,
		// so any outcome reaches the page only through the callback.
		if ("gotoAddressBook".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.GotoAddressBook") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.GotoAddressBook", new GotoAddressBook());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			((GotoAddressBook) objMap.get("com.duowan.companion.webview.method.ui.GotoAddressBook")).invoke(jsCallback);
			return null;
		}
		// A handler separate from copyText's CommonUiMethods. The delegated call re-reads the
		// context when it runs, and every path answers null.
		if ("setPasteboard".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.SetPasteboard") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.SetPasteboard", new SetPasteboard());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
				BaseCrossProcessApiParam b = (BaseCrossProcessApiParam) jsApiParam;
				if (b.getJsMethodDelegate() != null) {
					final Map<String, Object> ___m___ = objMap;
					final String ___p___ = params;
					b.getJsMethodDelegate().executeJsMethod( 
					         new Runnable() {
					             @Override 
					            public void run() {
									((SetPasteboard) ___m___.get("com.duowan.companion.webview.method.ui.SetPasteboard")).setPasteboard((android.content.Context)jsApiParam.getContextHolder().get(), ___p___, (UiJsParam)jsApiParam, jsCallback);
								}
							}
						);
						return null;
				}
				((SetPasteboard) objMap.get("com.duowan.companion.webview.method.ui.SetPasteboard")).setPasteboard(___c___, params, (UiJsParam)jsApiParam, jsCallback);
				return null;
			}
			((SetPasteboard) objMap.get("com.duowan.companion.webview.method.ui.SetPasteboard")).setPasteboard(___c___, params, (UiJsParam)jsApiParam, jsCallback);
			return null;
		}
		// Routed to clearTopActivity with the same context-first, four-argument order as
		// setPasteboard; every path answers null.
		if ("clearTop".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.ClearTopActivity") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.ClearTopActivity", new ClearTopActivity());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
				BaseCrossProcessApiParam b = (BaseCrossProcessApiParam) jsApiParam;
				if (b.getJsMethodDelegate() != null) {
					final Map<String, Object> ___m___ = objMap;
					final String ___p___ = params;
					b.getJsMethodDelegate().executeJsMethod( 
					         new Runnable() {
					             @Override 
					            public void run() {
									((ClearTopActivity) ___m___.get("com.duowan.companion.webview.method.ui.ClearTopActivity")).clearTopActivity((android.content.Context)jsApiParam.getContextHolder().get(), ___p___, (UiJsParam)jsApiParam, jsCallback);
								}
							}
						);
						return null;
				}
				((ClearTopActivity) objMap.get("com.duowan.companion.webview.method.ui.ClearTopActivity")).clearTopActivity(___c___, params, (UiJsParam)jsApiParam, jsCallback);
				return null;
			}
			((ClearTopActivity) objMap.get("com.duowan.companion.webview.method.ui.ClearTopActivity")).clearTopActivity(___c___, params, (UiJsParam)jsApiParam, jsCallback);
			return null;
		}
		// Calls the LaunchPayView method named feedback with params and the callback, and returns
		// its string. There is no delegate path.
		if ("launchPayView".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.LaunchPayView") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.LaunchPayView", new LaunchPayView());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((LaunchPayView) objMap.get("com.duowan.companion.webview.method.ui.LaunchPayView")).feedback(params, jsCallback);
		}
		// PermissionChecker is shared with requestPermission. Delegated calls pass null as the
		// context, and every path answers null.
		if ("checkPermission".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.PermissionChecker") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.PermissionChecker", new PermissionChecker());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
				BaseCrossProcessApiParam b = (BaseCrossProcessApiParam) jsApiParam;
				if (b.getJsMethodDelegate() != null) {
					final Map<String, Object> ___m___ = objMap;
					final String ___p___ = params;
					b.getJsMethodDelegate().executeJsMethod( 
					         new Runnable() {
					             @Override 
					            public void run() {
									((PermissionChecker) ___m___.get("com.duowan.companion.webview.method.ui.PermissionChecker")).checkPermission(null, ___p___, jsCallback);
								}
							}
						);
						return null;
				}
				((PermissionChecker) objMap.get("com.duowan.companion.webview.method.ui.PermissionChecker")).checkPermission(___c___, params, jsCallback);
				return null;
			}
			((PermissionChecker) objMap.get("com.duowan.companion.webview.method.ui.PermissionChecker")).checkPermission(___c___, params, jsCallback);
			return null;
		}
		// Same instance and argument order as checkPermission, calling requestPermission instead.
		// Through the delegate the context is again null.
		if ("requestPermission".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.PermissionChecker") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.PermissionChecker", new PermissionChecker());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
				BaseCrossProcessApiParam b = (BaseCrossProcessApiParam) jsApiParam;
				if (b.getJsMethodDelegate() != null) {
					final Map<String, Object> ___m___ = objMap;
					final String ___p___ = params;
					b.getJsMethodDelegate().executeJsMethod( 
					         new Runnable() {
					             @Override 
					            public void run() {
									((PermissionChecker) ___m___.get("com.duowan.companion.webview.method.ui.PermissionChecker")).requestPermission(null, ___p___, jsCallback);
								}
							}
						);
						return null;
				}
				((PermissionChecker) objMap.get("com.duowan.companion.webview.method.ui.PermissionChecker")).requestPermission(___c___, params, jsCallback);
				return null;
			}
			((PermissionChecker) objMap.get("com.duowan.companion.webview.method.ui.PermissionChecker")).requestPermission(___c___, params, jsCallback);
			return null;
		}
		// Direct call with params and the callback only; the branch answers null whatever the
		// handler does.
		if ("showUpgradeDialog".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.ShowUpgradeDialog") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.ShowUpgradeDialog", new ShowUpgradeDialog());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			((ShowUpgradeDialog) objMap.get("com.duowan.companion.webview.method.ui.ShowUpgradeDialog")).showUpgradeDialog(params, jsCallback);
			return null;
		}
		// Direct call returning the handler's string; it receives the UiJsParam rather than a
		// context.
		if ("showActionSheet".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.ShowActionSheet") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.ShowActionSheet", new ShowActionSheet());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((ShowActionSheet) objMap.get("com.duowan.companion.webview.method.ui.ShowActionSheet")).showActionSheet(params, (UiJsParam)jsApiParam, jsCallback);
		}
		// Mapped to VibratorMethods.invoke with params, the UiJsParam and the callback; direct
		// only, and the result is returned.
		if ("setVibrator".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.VibratorMethods") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.VibratorMethods", new VibratorMethods());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((VibratorMethods) objMap.get("com.duowan.companion.webview.method.ui.VibratorMethods")).invoke(params, (UiJsParam)jsApiParam, jsCallback);
		}
		// Calls gotoVisitorPatternHomaPage on GotoHomePage. It always answers null, and the
		// delegated call re-reads the context from the holder.
		if ("gotoHomePage".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.GotoHomePage") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.GotoHomePage", new GotoHomePage());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
				BaseCrossProcessApiParam b = (BaseCrossProcessApiParam) jsApiParam;
				if (b.getJsMethodDelegate() != null) {
					final Map<String, Object> ___m___ = objMap;
					final String ___p___ = params;
					b.getJsMethodDelegate().executeJsMethod( 
					         new Runnable() {
					             @Override 
					            public void run() {
									((GotoHomePage) ___m___.get("com.duowan.companion.webview.method.ui.GotoHomePage")).gotoVisitorPatternHomaPage((android.content.Context)jsApiParam.getContextHolder().get(), ___p___, (UiJsParam)jsApiParam, jsCallback);
								}
							}
						);
						return null;
				}
				((GotoHomePage) objMap.get("com.duowan.companion.webview.method.ui.GotoHomePage")).gotoVisitorPatternHomaPage(___c___, params, (UiJsParam)jsApiParam, jsCallback);
				return null;
			}
			((GotoHomePage) objMap.get("com.duowan.companion.webview.method.ui.GotoHomePage")).gotoVisitorPatternHomaPage(___c___, params, (UiJsParam)jsApiParam, jsCallback);
			return null;
		}
		// Direct call with params, context, UiJsParam and callback, returning the handler's
		// string. Its handler is cached apart from NavigationBarUiMethods.
		if ("setNavigationBarAppearance".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.SetNavigationBarAppearance") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.SetNavigationBarAppearance", new SetNavigationBarAppearance());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((SetNavigationBarAppearance) objMap.get("com.duowan.companion.webview.method.ui.SetNavigationBarAppearance")).invoke(params, ___c___, (UiJsParam)jsApiParam, jsCallback);
		}
		// Uses its own RequestLocationPermission handler rather than PermissionChecker, so its
		// state is kept apart from checkPermission and requestPermission. The result is returned
		// directly.
		if ("requestLocationPermission".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.RequestLocationPermission") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.RequestLocationPermission", new RequestLocationPermission());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((RequestLocationPermission) objMap.get("com.duowan.companion.webview.method.ui.RequestLocationPermission")).requestPermission(params, ___c___, (UiJsParam)jsApiParam, jsCallback);
		}
		// First of three names on NavigationBarUiMethods. setNavigationBar receives params, while
		// hideBackBtn and showBackBtn receive the context instead.
		if ("setNavigationBar".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.NavigationBarUiMethods") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.NavigationBarUiMethods", new NavigationBarUiMethods());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((NavigationBarUiMethods) objMap.get("com.duowan.companion.webview.method.ui.NavigationBarUiMethods")).setNavigationBar(params, (UiJsParam)jsApiParam, jsCallback);
		}
		// Shares the NavigationBarUiMethods instance with setNavigationBar. It receives context,
		// UiJsParam and callback but no params, and the result is returned.
		if ("hideBackBtn".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.NavigationBarUiMethods") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.NavigationBarUiMethods", new NavigationBarUiMethods());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((NavigationBarUiMethods) objMap.get("com.duowan.companion.webview.method.ui.NavigationBarUiMethods")).hideBackBtn(___c___, (UiJsParam)jsApiParam, jsCallback);
		}
		// Same instance and argument list as hideBackBtn, calling showBackBtn instead.
		if ("showBackBtn".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.NavigationBarUiMethods") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.NavigationBarUiMethods", new NavigationBarUiMethods());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((NavigationBarUiMethods) objMap.get("com.duowan.companion.webview.method.ui.NavigationBarUiMethods")).showBackBtn(___c___, (UiJsParam)jsApiParam, jsCallback);
		}
		// Always answers null. The delegated call re-reads the context from the holder, and the
		// UiJsParam is passed on every path.
		if ("saveLocalImage".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.SaveLocalImage") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.SaveLocalImage", new SaveLocalImage());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
				BaseCrossProcessApiParam b = (BaseCrossProcessApiParam) jsApiParam;
				if (b.getJsMethodDelegate() != null) {
					final Map<String, Object> ___m___ = objMap;
					final String ___p___ = params;
					b.getJsMethodDelegate().executeJsMethod( 
					         new Runnable() {
					             @Override 
					            public void run() {
									((SaveLocalImage) ___m___.get("com.duowan.companion.webview.method.ui.SaveLocalImage")).saveLocalImage((android.content.Context)jsApiParam.getContextHolder().get(), ___p___, (UiJsParam)jsApiParam, jsCallback);
								}
							}
						);
						return null;
				}
				((SaveLocalImage) objMap.get("com.duowan.companion.webview.method.ui.SaveLocalImage")).saveLocalImage(___c___, params, (UiJsParam)jsApiParam, jsCallback);
				return null;
			}
			((SaveLocalImage) objMap.get("com.duowan.companion.webview.method.ui.SaveLocalImage")).saveLocalImage(___c___, params, (UiJsParam)jsApiParam, jsCallback);
			return null;
		}
		// A handler separate from showLoginDialog's, though its dispatch has the same shape:
		// context first, a delegate path, and always null.
		if ("showLoginPage".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.ShowLoginPage") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.ShowLoginPage", new ShowLoginPage());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
				BaseCrossProcessApiParam b = (BaseCrossProcessApiParam) jsApiParam;
				if (b.getJsMethodDelegate() != null) {
					final Map<String, Object> ___m___ = objMap;
					final String ___p___ = params;
					b.getJsMethodDelegate().executeJsMethod( 
					         new Runnable() {
					             @Override 
					            public void run() {
									((ShowLoginPage) ___m___.get("com.duowan.companion.webview.method.ui.ShowLoginPage")).showLoginPage((android.content.Context)jsApiParam.getContextHolder().get(), ___p___, (UiJsParam)jsApiParam, jsCallback);
								}
							}
						);
						return null;
				}
				((ShowLoginPage) objMap.get("com.duowan.companion.webview.method.ui.ShowLoginPage")).showLoginPage(___c___, params, (UiJsParam)jsApiParam, jsCallback);
				return null;
			}
			((ShowLoginPage) objMap.get("com.duowan.companion.webview.method.ui.ShowLoginPage")).showLoginPage(___c___, params, (UiJsParam)jsApiParam, jsCallback);
			return null;
		}
		// The script name maps to RequestNotifyPermission.requestPermission. That handler is
		// cached apart from openNotificationPermission's, so the two keep no shared state.
		if ("requestNotificationPermission".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.RequestNotifyPermission") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.RequestNotifyPermission", new RequestNotifyPermission());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((RequestNotifyPermission) objMap.get("com.duowan.companion.webview.method.ui.RequestNotifyPermission")).requestPermission(params, ___c___, (UiJsParam)jsApiParam, jsCallback);
		}
		// First of the three gallery names on one GalleryUiMethods instance. It receives params,
		// the UiJsParam and the callback, and its string is returned.
		if ("openCameraOrAlbum".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.GalleryUiMethods") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.GalleryUiMethods", new GalleryUiMethods());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((GalleryUiMethods) objMap.get("com.duowan.companion.webview.method.ui.GalleryUiMethods")).openCameraOrAlbum(params, (UiJsParam)jsApiParam, jsCallback);
		}
		// Same instance and arguments as openCameraOrAlbum, routed to openCameraOrAlbumCommon.
		if ("openCameraOrAlbumCommon".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.GalleryUiMethods") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.GalleryUiMethods", new GalleryUiMethods());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((GalleryUiMethods) objMap.get("com.duowan.companion.webview.method.ui.GalleryUiMethods")).openCameraOrAlbumCommon(params, (UiJsParam)jsApiParam, jsCallback);
		}
		// The callback comes before params in this call, unlike most handlers, and the branch
		// answers null.
		if ("openSystemGallery".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.GalleryUiMethods") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.GalleryUiMethods", new GalleryUiMethods());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			((GalleryUiMethods) objMap.get("com.duowan.companion.webview.method.ui.GalleryUiMethods")).openSystemGallery(jsCallback, params);
			return null;
		}
		// The delegated call passes null for the context. The direct calls pass ___c___ and return
		// the handler's string.
		if ("showWebPopupWindow".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.WebPopUiMethods") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.WebPopUiMethods", new WebPopUiMethods());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
				BaseCrossProcessApiParam b = (BaseCrossProcessApiParam) jsApiParam;
				if (b.getJsMethodDelegate() != null) {
					final Map<String, Object> ___m___ = objMap;
					final String ___p___ = params;
					b.getJsMethodDelegate().executeJsMethod( 
					         new Runnable() {
					             @Override 
					            public void run() {
					                ((WebPopUiMethods) ___m___.get("com.duowan.companion.webview.method.ui.WebPopUiMethods")).invoke(___p___, null, jsCallback);
									}
								}
							);
							return null;
				}
				return ((WebPopUiMethods) objMap.get("com.duowan.companion.webview.method.ui.WebPopUiMethods")).invoke(params, ___c___, jsCallback);
			}
			return ((WebPopUiMethods) objMap.get("com.duowan.companion.webview.method.ui.WebPopUiMethods")).invoke(params, ___c___, jsCallback);
		}
		// GotoThirdApp also has a method named gotoVisitorPatternHomaPage, but it is a different
		// class from GotoHomePage. Each class is cached under its own key, so the two never share
		// an instance.
		if ("gotoThirdApp".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.GotoThirdApp") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.GotoThirdApp", new GotoThirdApp());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			if (jsApiParam != null && jsApiParam instanceof BaseCrossProcessApiParam) {
				BaseCrossProcessApiParam b = (BaseCrossProcessApiParam) jsApiParam;
				if (b.getJsMethodDelegate() != null) {
					final Map<String, Object> ___m___ = objMap;
					final String ___p___ = params;
					b.getJsMethodDelegate().executeJsMethod( 
					         new Runnable() {
					             @Override 
					            public void run() {
									((GotoThirdApp) ___m___.get("com.duowan.companion.webview.method.ui.GotoThirdApp")).gotoVisitorPatternHomaPage((android.content.Context)jsApiParam.getContextHolder().get(), ___p___, (UiJsParam)jsApiParam, jsCallback);
								}
							}
						);
						return null;
				}
				((GotoThirdApp) objMap.get("com.duowan.companion.webview.method.ui.GotoThirdApp")).gotoVisitorPatternHomaPage(___c___, params, (UiJsParam)jsApiParam, jsCallback);
				return null;
			}
			((GotoThirdApp) objMap.get("com.duowan.companion.webview.method.ui.GotoThirdApp")).gotoVisitorPatternHomaPage(___c___, params, (UiJsParam)jsApiParam, jsCallback);
			return null;
		}
		// Only the context and the callback are passed, with no params; the handler's string is
		// returned directly.
		if ("requestBatteryOptimization".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.RequestBatteryOptimization") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.RequestBatteryOptimization", new RequestBatteryOptimization());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((RequestBatteryOptimization) objMap.get("com.duowan.companion.webview.method.ui.RequestBatteryOptimization")).invoke(___c___, jsCallback);
		}
		// Same shape as requestBatteryOptimization: context and callback only, direct result.
		if ("requestAutoStartSettings".equals(method)) {
			Map<String, Object> objMap = (Map<String, Object>) CommonUtils2.getByIdentity(object, bindObjs);
			if (objMap == null) {
				Integer id = System.identityHashCode(object);
				objMap = new ConcurrentHashMap<String, Object>();
				bindObjs.put(id, objMap);
			}
			if (objMap.get("com.duowan.companion.webview.method.ui.RequestAutoStartSettings") == null) {
				objMap.put("com.duowan.companion.webview.method.ui.RequestAutoStartSettings", new RequestAutoStartSettings());
			}
			android.content.Context ___c___ = null;
			if (jsApiParam != null && jsApiParam.getContextHolder() != null) {
				___c___ = (android.content.Context)jsApiParam.getContextHolder().get();
			}
			return ((RequestAutoStartSettings) objMap.get("com.duowan.companion.webview.method.ui.RequestAutoStartSettings")).invoke(___c___, jsCallback);
		}
		// Reached by any non-null name without a branch. For example, "Toast" with a capital T
		// ends here, and the literal is returned like any other result string.
		return "error:not match the method";
	}

	/**
	 * Forgets object's handler map and lets lifecycle-aware handlers free their resources. Calling
	 * it for an object that has no map, or calling it a second time, finds nothing and does
	 * nothing.
	 */
	@Override
	public void release(Object object) {
		if (bindObjs != null) {
			// Recomputes the key with the same identityHashCode call as inject, and reads bindObjs
			// directly rather than through getByIdentity.
			Integer id = System.identityHashCode(object);
			Map<String, Object> objMap = bindObjs.get(id);
			if (objMap != null) {
				// The map is removed before its handlers are released. A later inject for the same
				// object therefore starts with an empty map and new handler instances.
				bindObjs.remove(id);
				// A handler shared by several names, such as CommonUiMethods, has one entry in the
				// map and so is released once.
				for (Object obj : objMap.values()) {
					// Only handlers implementing JsLifecycleProvider get release(). The rest are
					// dropped along with the map.
					if (obj != null && obj instanceof JsLifecycleProvider) {
						((JsLifecycleProvider) obj).release();
					}
				}
			}
		}
	}
}
