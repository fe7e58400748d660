/*
 * Routes calls arriving over the JavaScript bridge for the module named "data" to native handler
 * objects and passes their string results back. The binder keeps per-target state in `bindObjs`,
 * keyed by the target's identity hash; each entry maps a handler's fully qualified class name to a
 * lazily created handler instance. `inject` must run first: it creates that outer map, gives the
 * target an entry and, only on its first call, fills the shared name list that `contains` checks.
 * `invoke` compares the requested name against a fixed chain of string literals, finds or creates
 * the matching handler inside the target's map, and delegates to it. `release` drops the target's
 * entry and lets handlers implementing `JsLifecycleProvider` release themselves.
 */
package com.duowan.companion.webview.js.binder;

import android.content.Context;

import com.duowan.appupdatelib.utils.CommonUtils2;
import com.duowan.companion.webview.method.data.BeautyEffectInfo;
import com.duowan.companion.webview.method.data.DataMethods;
import com.duowan.companion.webview.method.data.GetBriefInfo;
import com.duowan.companion.webview.method.data.GetCommonParam;
import com.duowan.companion.webview.method.data.GetCurrentAccountInfo;
import com.duowan.companion.webview.method.data.GetIsInstallByPackageName;
import com.duowan.companion.webview.method.data.GetLocationPermission;
import com.duowan.companion.webview.method.data.GetMaterialConfig;
import com.duowan.companion.webview.method.data.GetNotificationPermission;
import com.duowan.companion.webview.method.data.GetOtp;
import com.duowan.companion.webview.method.data.GetPersistenceWebCache;
import com.duowan.companion.webview.method.data.GetStyleupData;
import com.duowan.companion.webview.method.data.GetUpgradeInfo;
import com.duowan.companion.webview.method.data.GetUserInfo;
import com.duowan.companion.webview.method.data.GetYYVersion;
import com.duowan.companion.webview.method.data.IsAutoLogin;
import com.duowan.companion.webview.method.data.IsInMainPage;
import com.duowan.companion.webview.method.data.IsLogined;
import com.duowan.companion.webview.method.data.IsUserConfigReady;
import com.duowan.companion.webview.method.data.JSAESEncrypt;
import com.duowan.companion.webview.method.data.JsRuliuNotifier;
import com.duowan.companion.webview.method.data.MyDevice;
import com.duowan.companion.webview.method.data.MyDeviceDisplay;
import com.duowan.companion.webview.method.data.MyUid;
import com.duowan.companion.webview.method.data.MyUnum;
import com.duowan.companion.webview.method.data.PushMsg;
import com.duowan.companion.webview.method.data.SendNativeToRnEvent;
import com.duowan.companion.webview.method.data.UpdatePersistenceWebCache;
import com.duowan.companion.webview.method.data.WebTicket;
import com.duowan.companion.webview.method.data.vs.InstallAppInVS;
import com.duowan.companion.webview.method.data.vs.IsInstallAppInVS;
import com.duowan.companion.webview.method.data.vs.LaunchAppInVS;
import com.duowan.companion.webview.method.data.vs.OpenDualLoginTypeDialog;
import com.yy.mobile.js.JsApiParam;
import com.yy.mobile.js.JsBinder;
import com.yy.mobile.js.JsLifecycleProvider;
import com.yy.mobile.util.javascript.apiModule.IApiModule;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * `JsBinder` for the "data" module, holding state in two fields that start as null. Both fields
 * are created lazily inside `inject`, so `contains` reports nothing and `invoke` has no outer map
 * until `inject` has run at least once.
 */
public class data$$Binder implements JsBinder {
	/**
	 * Names this binder answers to. One list is shared by every target and filled once, on the
	 * first `inject`. It is a `CopyOnWriteArrayList`, so `contains` iterates a snapshot, and
	 * concurrent reads never see a half-built array.
	 */
	private List<String> methods;
	/**
	 * Outer key is `System.identityHashCode(target)`. The inner map goes from a handler's fully
	 * qualified class name to that handler instance, so one target holds at most one instance of
	 * each handler class, however many method names route to it.
	 */
	private Map<Integer, Map<String, Object >> bindObjs;
	@Override
	public boolean contains(String method){
		if(methods!=null){
			return methods.contains(method);
		}
		return false;
	}
	@Override
	public String getModuleName() {
		// Fixed module name this binder reports; it does not depend on any field, so it is valid
		// before `inject`.
		return "data";
	}
	@Override
	public void inject(Object target) {
		// Created on the first `inject` only. Any later call reuses the same outer map, so
		// handlers of targets already bound are kept.
		if(bindObjs==null) {
			bindObjs = new ConcurrentHashMap<>();
		}
		// Identity hash rather than the target's own `hashCode`, so a target that overrides
		// equals/hashCode still gets its own entry, and the same object always maps to the same
		// key.
		Integer key = System.identityHashCode(target);
		// An existing entry is left in place, so injecting the same target twice keeps the
		// handlers it already built rather than replacing them with an empty map.
		if(!bindObjs.containsKey(key)) {
			Map<String, Object > map = new ConcurrentHashMap<>();
			bindObjs.put(key,map);
		}
		// Filled only while the list is null, so injecting a second target adds no duplicate
		// names. Every name added here has a branch with the same literal in `invoke`; a name
		// added here without a branch there would pass `contains` but end at the error string.
		if(methods==null){
			methods = new CopyOnWriteArrayList<>();
			methods.add("myUnum");
			methods.add("myUid");
			methods.add("getStyleupData");
			methods.add("myDevice");
			methods.add("myDisplay");
			methods.add("isInMainPage");
			methods.add("getYYVersion");
			methods.add("isLogined");
			methods.add("webTicket");
			methods.add("getAppId");
			methods.add("getHostVersion");
			methods.add("getHostVersionCode");
			methods.add("getHostName");
			methods.add("getMac");
			methods.add("getWebDataFromDisk");
			methods.add("persistWebData");
			methods.add("getHttpHeader");
			methods.add("isPlatformInstalled");
			methods.add("currenPageName");
			methods.add("isMainland");
			methods.add("updatePersistenceWebCache");
			methods.add("aesEncrypt");
			methods.add("sendMsgToRuliu");
			methods.add("sendMsgWithFormatToRuliu");
			methods.add("sendNativeToRnEvent");
			methods.add("getBriefInfo");
			methods.add("getOtp");
			methods.add("getCurrentAccountInfo");
			methods.add("isAutoLogin");
			methods.add("getLocationPermission");
			methods.add("getUpgradeInfo");
			methods.add("getNotificationPermission");
			methods.add("getPersistenceWebCache");
			methods.add("getIsInstallByPackageName");
			methods.add("isUserConfigReady");
			methods.add("getUserInfo");
			methods.add("isInstallAppInVS");
			methods.add("installAppInVS");
			methods.add("launchAppInVS");

			// The remaining names route to `OpenDualLoginTypeDialog`, `BeautyEffectInfo`,
			// `GetMaterialConfig`, `GetCommonParam` and, for the last two, one shared `PushMsg`
			// handler.
			methods.add("openDualLoginTypeDialog");
			methods.add("getBeautyEffectInfo");
			//获取素材配置
			methods.add("getMaterialConfig");
			//获取式有公共参数
			methods.add("getCommonParam");
			// `getStoragePushList` and `cleanStoragePushList` both resolve to the `PushMsg` key,
			// so the target's single `PushMsg` instance serves both calls.
			methods.add("getStoragePushList");
			methods.add("cleanStoragePushList");

		}
	}

	@Override
	public String invoke(Object target, String method, String params, IApiModule.IJSCallback callback, JsApiParam apiParam) {
		// A null name returns null, not the "error:not match the method" string returned for an
		// unknown non-null name, so callers can tell the two apart.
		if(method==null)
			return null;
		// Every branch below repeats one sequence: find the target's handler map, create it if
		// missing, create the handler if missing, read the context, then delegate. The map is
		// looked up through `CommonUtils2.getByIdentity`; when that yields null, a fresh map is
		// stored under the target's identity hash. That also covers a target whose entry `release`
		// removed earlier, so calling after release rebuilds state instead of failing. It relies
		// on `bindObjs` already existing, which only `inject` creates.
		if("myUnum".equals(method)) {
			// Unchecked cast: the outer map only ever holds `Map<String, Object>` values, since
			// this class and `inject` are the only places that put into it.
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			// The handler is created on first use for this target and kept afterwards. The key is
			// the handler's fully qualified class name, and the cast in the return line depends on
			// this pairing: a key is only ever stored with an instance of the class it names.
			if(classMethodMap.get("com.duowan.companion.webview.method.data.MyUnum")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.MyUnum", new MyUnum());
			// The context is taken from `apiParam`'s holder only when both `apiParam` and the
			// holder are non-null; otherwise it stays null. The same guarded read appears in every
			// branch.
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			// The handler's string result goes straight back to the bridge. `params` and
			// `callback` are passed through unchanged, so parsing and any asynchronous reply are
			// up to the handler.
			return ((MyUnum)classMethodMap.get("com.duowan.companion.webview.method.data.MyUnum")).myUnum( params, callback);
		}
		// `MyUid` has its own key, so it gets an instance separate from `MyUnum` even though both
		// branches take the same arguments.
		if("myUid".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.MyUid")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.MyUid", new MyUid());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((MyUid)classMethodMap.get("com.duowan.companion.webview.method.data.MyUid")).myUid( params, callback);
		}
		// Only the callback is forwarded here; `params` from the bridge is dropped, so any data
		// the page sends with this call is ignored.
		if("getStyleupData".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.GetStyleupData")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.GetStyleupData", new GetStyleupData());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((GetStyleupData)classMethodMap.get("com.duowan.companion.webview.method.data.GetStyleupData")).getStyleupData( callback);
		}
		// Routes "myDevice" to a `MyDevice` instance, created once per target like the others,
		// with both `params` and `callback`.
		if("myDevice".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.MyDevice")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.MyDevice", new MyDevice());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((MyDevice)classMethodMap.get("com.duowan.companion.webview.method.data.MyDevice")).myUid( params, callback);
		}
		// The bridge name "myDisplay" differs from the handler class `MyDeviceDisplay`. Only the
		// literal compared here has to match what the page sends; the class name only picks the
		// map key.
		if("myDisplay".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.MyDeviceDisplay")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.MyDeviceDisplay", new MyDeviceDisplay());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((MyDeviceDisplay)classMethodMap.get("com.duowan.companion.webview.method.data.MyDeviceDisplay")).myUid( params, callback);
		}
		// Same lookup-and-create sequence with an `IsInMainPage` handler; the result of its
		// `isInMainPage` call is returned as is.
		if("isInMainPage".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.IsInMainPage")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.IsInMainPage", new IsInMainPage());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((IsInMainPage)classMethodMap.get("com.duowan.companion.webview.method.data.IsInMainPage")).isInMainPage( params, callback);
		}
		// Routes to a `GetYYVersion` instance. As with every branch, a second call from the same
		// target reuses the handler built on the first call.
		if("getYYVersion".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.GetYYVersion")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.GetYYVersion", new GetYYVersion());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((GetYYVersion)classMethodMap.get("com.duowan.companion.webview.method.data.GetYYVersion")).getYYVersion( params, callback);
		}
		// Uses an `IsLogined` instance stored under its own class-name key, separate from the
		// `IsAutoLogin` handler further down.
		if("isLogined".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.IsLogined")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.IsLogined", new IsLogined());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((IsLogined)classMethodMap.get("com.duowan.companion.webview.method.data.IsLogined")).isLogined( params, callback);
		}
		// Delegates "webTicket" to a per-target `WebTicket` instance with the page's `params` and
		// `callback`.
		if("webTicket".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.WebTicket")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.WebTicket", new WebTicket());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((WebTicket)classMethodMap.get("com.duowan.companion.webview.method.data.WebTicket")).webTicket( params, callback);
		}
		// First of the names served by one `DataMethods` instance. For example, after `inject(t)`,
		// calling "getAppId" stores a new `DataMethods` under its class-name key; a later "getMac"
		// from the same target finds that key non-null and calls into the very same object, so any
		// state `DataMethods` keeps is shared across all these names.
		if("getAppId".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.DataMethods")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.DataMethods", new DataMethods());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((DataMethods)classMethodMap.get("com.duowan.companion.webview.method.data.DataMethods")).getAppId( params, callback);
		}
		// Shares the `DataMethods` key with "getAppId". Whichever of these names a target calls
		// first creates the instance, so call order does not matter.
		if("getHostVersion".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.DataMethods")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.DataMethods", new DataMethods());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((DataMethods)classMethodMap.get("com.duowan.companion.webview.method.data.DataMethods")).getHostVersion( params, callback);
		}
		// "getHostVersionCode" is a separate literal from "getHostVersion". Both comparisons use
		// full equality, so neither name can be mistaken for the other regardless of branch order.
		if("getHostVersionCode".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.DataMethods")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.DataMethods", new DataMethods());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((DataMethods)classMethodMap.get("com.duowan.companion.webview.method.data.DataMethods")).getHostVersionCode( params, callback);
		}
		// Another `DataMethods` entry point; the handler is created here only if no earlier
		// `DataMethods` call from this target made one.
		if("getHostName".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.DataMethods")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.DataMethods", new DataMethods());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((DataMethods)classMethodMap.get("com.duowan.companion.webview.method.data.DataMethods")).getHostName( params, callback);
		}
		// Reuses the target's `DataMethods` instance and forwards `params` and `callback` to its
		// `getMac`.
		if("getMac".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.DataMethods")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.DataMethods", new DataMethods());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((DataMethods)classMethodMap.get("com.duowan.companion.webview.method.data.DataMethods")).getMac( params, callback);
		}
		// "getWebDataFromDisk" and "persistWebData" reach the same `DataMethods` object, so for a
		// single target both go through one instance.
		if("getWebDataFromDisk".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.DataMethods")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.DataMethods", new DataMethods());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((DataMethods)classMethodMap.get("com.duowan.companion.webview.method.data.DataMethods")).getWebDataFromDisk( params, callback);
		}
		// Same shared `DataMethods` instance as the read branch above; the result string of
		// `persistWebData` is returned to the page.
		if("persistWebData".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.DataMethods")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.DataMethods", new DataMethods());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((DataMethods)classMethodMap.get("com.duowan.companion.webview.method.data.DataMethods")).persistWebData( params, callback);
		}
		// Routes to `DataMethods.getHttpHeader` on the target's shared instance.
		if("getHttpHeader".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.DataMethods")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.DataMethods", new DataMethods());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((DataMethods)classMethodMap.get("com.duowan.companion.webview.method.data.DataMethods")).getHttpHeader( params, callback);
		}
		// Routes to `DataMethods.isPlatformInstalled`. This is separate from the
		// "getIsInstallByPackageName" branch, which uses its own handler class.
		if("isPlatformInstalled".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.DataMethods")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.DataMethods", new DataMethods());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((DataMethods)classMethodMap.get("com.duowan.companion.webview.method.data.DataMethods")).isPlatformInstalled( params, callback);
		}
		// The literal "currenPageName" must be sent by the page exactly as spelled here, and it
		// matches the entry added in `inject`.
		if("currenPageName".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.DataMethods")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.DataMethods", new DataMethods());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((DataMethods)classMethodMap.get("com.duowan.companion.webview.method.data.DataMethods")).currenPageName( params, callback);
		}
		// Last name routed to `DataMethods`; after this, every branch uses a handler class of its
		// own, except the `JsRuliuNotifier` and `PushMsg` pairs.
		if("isMainland".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.DataMethods")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.DataMethods", new DataMethods());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((DataMethods)classMethodMap.get("com.duowan.companion.webview.method.data.DataMethods")).isMainland( params, callback);
		}
		// `UpdatePersistenceWebCache` and `GetPersistenceWebCache` are different classes with
		// different keys, so updating and reading go through two separate handler instances per
		// target.
		if("updatePersistenceWebCache".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.UpdatePersistenceWebCache")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.UpdatePersistenceWebCache", new UpdatePersistenceWebCache());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((UpdatePersistenceWebCache)classMethodMap.get("com.duowan.companion.webview.method.data.UpdatePersistenceWebCache")).updatePersistenceWebCache( params, callback);
		}
		// The bridge name "aesEncrypt" maps to the `JSAESEncrypt` class; `params` is passed
		// unchanged and its result string is returned.
		if("aesEncrypt".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.JSAESEncrypt")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.JSAESEncrypt", new JSAESEncrypt());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((JSAESEncrypt)classMethodMap.get("com.duowan.companion.webview.method.data.JSAESEncrypt")).aesEncrypt( params, callback);
		}
		// "sendMsgToRuliu" and "sendMsgWithFormatToRuliu" share the `JsRuliuNotifier` key, so one
		// instance per target handles both.
		if("sendMsgToRuliu".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.JsRuliuNotifier")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.JsRuliuNotifier", new JsRuliuNotifier());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((JsRuliuNotifier)classMethodMap.get("com.duowan.companion.webview.method.data.JsRuliuNotifier")).sendMsgToRuliu( params, callback);
		}
		// Reuses the `JsRuliuNotifier` instance created by either of the two names, and calls its
		// formatted variant.
		if("sendMsgWithFormatToRuliu".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.JsRuliuNotifier")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.JsRuliuNotifier", new JsRuliuNotifier());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((JsRuliuNotifier)classMethodMap.get("com.duowan.companion.webview.method.data.JsRuliuNotifier")).sendMsgWithFormatToRuliu( params, callback);
		}
		// Unlike the other branches, this one discards whatever the handler produces and answers
		// with null. Any reply the page expects has to come through `callback`.
		if("sendNativeToRnEvent".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.SendNativeToRnEvent")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.SendNativeToRnEvent", new SendNativeToRnEvent());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			 ((SendNativeToRnEvent)classMethodMap.get("com.duowan.companion.webview.method.data.SendNativeToRnEvent")).sendNativeToRnEvent( params, callback);
			// Always null for this name, which callers cannot tell apart from the null returned
			// for a null method name.
			return null;
		}
		// `GetBriefInfo` has its own key, so its instance is separate from the `GetOtp` handler in
		// the next branch.
		if("getBriefInfo".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.GetBriefInfo")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.GetBriefInfo", new GetBriefInfo());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((GetBriefInfo)classMethodMap.get("com.duowan.companion.webview.method.data.GetBriefInfo")).getOtp( params, callback);
		}
		// Routes "getOtp" to a per-target `GetOtp` instance with `params` and `callback`.
		if("getOtp".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.GetOtp")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.GetOtp", new GetOtp());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((GetOtp)classMethodMap.get("com.duowan.companion.webview.method.data.GetOtp")).getOtp( params, callback);
		}
		// Delegates to `GetCurrentAccountInfo`, created on first use for this target.
		if("getCurrentAccountInfo".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.GetCurrentAccountInfo")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.GetCurrentAccountInfo", new GetCurrentAccountInfo());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((GetCurrentAccountInfo)classMethodMap.get("com.duowan.companion.webview.method.data.GetCurrentAccountInfo")).getCurrentAccountInfo( params, callback);
		}
		// `IsAutoLogin` lives under its own key, apart from the `IsLogined` handler used for
		// "isLogined".
		if("isAutoLogin".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.IsAutoLogin")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.IsAutoLogin", new IsAutoLogin());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((IsAutoLogin)classMethodMap.get("com.duowan.companion.webview.method.data.IsAutoLogin")).isAutoLogin( params, callback);
		}
		// Only the callback reaches the handler; `params` is not forwarded for this name.
		if("getLocationPermission".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.GetLocationPermission")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.GetLocationPermission", new GetLocationPermission());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((GetLocationPermission)classMethodMap.get("com.duowan.companion.webview.method.data.GetLocationPermission")).getLocationPermission( callback);
		}
		// Callback-only as well: `GetUpgradeInfo` receives no `params`, so the page cannot pass
		// arguments through this call.
		if("getUpgradeInfo".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.GetUpgradeInfo")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.GetUpgradeInfo", new GetUpgradeInfo());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((GetUpgradeInfo)classMethodMap.get("com.duowan.companion.webview.method.data.GetUpgradeInfo")).getUpgradeInfo( callback);
		}
		// Callback-only delegation to `GetNotificationPermission`, mirroring the
		// location-permission branch.
		if("getNotificationPermission".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.GetNotificationPermission")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.GetNotificationPermission", new GetNotificationPermission());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((GetNotificationPermission)classMethodMap.get("com.duowan.companion.webview.method.data.GetNotificationPermission")).getNotificationPermission( callback);
		}
		// Read side of the persistence cache, using a `GetPersistenceWebCache` instance distinct
		// from the update handler.
		if("getPersistenceWebCache".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.GetPersistenceWebCache")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.GetPersistenceWebCache", new GetPersistenceWebCache());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((GetPersistenceWebCache)classMethodMap.get("com.duowan.companion.webview.method.data.GetPersistenceWebCache")).getPersistenceWebCache( params, callback);
		}
		// Uses a per-target `GetIsInstallByPackageName` instance and passes it `params` and
		// `callback`.
		if("getIsInstallByPackageName".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.GetIsInstallByPackageName")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.GetIsInstallByPackageName", new GetIsInstallByPackageName());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((GetIsInstallByPackageName)classMethodMap.get("com.duowan.companion.webview.method.data.GetIsInstallByPackageName")).getOtp( params, callback);
		}

		// Returns the result of `IsUserConfigReady.isUserConfigReady` for the target's instance.
		if("isUserConfigReady".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.IsUserConfigReady")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.IsUserConfigReady", new IsUserConfigReady());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((IsUserConfigReady)classMethodMap.get("com.duowan.companion.webview.method.data.IsUserConfigReady")).isUserConfigReady( params, callback);
		}

		// Delegates to the target's `GetUserInfo` handler with both arguments.
		if("getUserInfo".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.GetUserInfo")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.GetUserInfo", new GetUserInfo());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((GetUserInfo)classMethodMap.get("com.duowan.companion.webview.method.data.GetUserInfo")).getUserInfo( params, callback);
		}
		// Uses the `vs` package handler `IsInstallAppInVS`, stored under its full class name
		// including the `vs` segment, with `params` and `callback`.
		if("isInstallAppInVS".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.vs.IsInstallAppInVS")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.vs.IsInstallAppInVS", new IsInstallAppInVS());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((IsInstallAppInVS)classMethodMap.get("com.duowan.companion.webview.method.data.vs.IsInstallAppInVS")).installAppIfNeed( params, callback);
		}
		// "installAppInVS" has its own handler class, so it does not share an instance with the
		// "isInstallAppInVS" branch above.
		if("installAppInVS".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.vs.InstallAppInVS")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.vs.InstallAppInVS", new InstallAppInVS());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((InstallAppInVS)classMethodMap.get("com.duowan.companion.webview.method.data.vs.InstallAppInVS")).installAppInVS( params, callback);
		}
		// Routes to `LaunchAppInVS.launchApp` on the target's instance and returns its string.
		if("launchAppInVS".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.vs.LaunchAppInVS")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.vs.LaunchAppInVS", new LaunchAppInVS());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((LaunchAppInVS)classMethodMap.get("com.duowan.companion.webview.method.data.vs.LaunchAppInVS")).launchApp( params, callback);
		}
		// Delegates to `OpenDualLoginTypeDialog`, created once per target and kept until
		// `release`.
		if("openDualLoginTypeDialog".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.vs.OpenDualLoginTypeDialog")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.vs.OpenDualLoginTypeDialog", new OpenDualLoginTypeDialog());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((OpenDualLoginTypeDialog)classMethodMap.get("com.duowan.companion.webview.method.data.vs.OpenDualLoginTypeDialog")).openDualLoginTypeDialog( params, callback);
		}
		// Callback-only: `BeautyEffectInfo` gets no `params`.
		if("getBeautyEffectInfo".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.BeautyEffectInfo")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.BeautyEffectInfo", new BeautyEffectInfo());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((BeautyEffectInfo)classMethodMap.get("com.duowan.companion.webview.method.data.BeautyEffectInfo")).getBeautyEffectInfo( callback);
		}
		// Forwards both `params` and `callback` to `GetMaterialConfig`; its result string is
		// returned directly.
		if("getMaterialConfig".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.GetMaterialConfig")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.GetMaterialConfig", new GetMaterialConfig());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((GetMaterialConfig)classMethodMap.get("com.duowan.companion.webview.method.data.GetMaterialConfig")).getMaterialConfig( params, callback);
		}
		// Callback-only delegation to `GetCommonParam`.
		if("getCommonParam".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.GetCommonParam")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.GetCommonParam", new GetCommonParam());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((GetCommonParam)classMethodMap.get("com.duowan.companion.webview.method.data.GetCommonParam")).getCommonParam( callback);
		}
		// Callback-only, and it uses the `PushMsg` key shared with "cleanStoragePushList", so the
		// read and the clear act on one instance per target.
		if("getStoragePushList".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.PushMsg")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.PushMsg", new PushMsg());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((PushMsg)classMethodMap.get("com.duowan.companion.webview.method.data.PushMsg")).getStoragePushList( callback);
		}
		// Reuses the same `PushMsg` instance as the read branch; if this name is called first, it
		// is the one that creates that instance.
		if("cleanStoragePushList".equals(method)) {
			Map<String, Object> classMethodMap = (Map<String, Object>)CommonUtils2.getByIdentity(target, bindObjs);
			if(classMethodMap==null)  {
				Integer key = System.identityHashCode(target);
				classMethodMap = new ConcurrentHashMap<>();
				bindObjs.put(key, classMethodMap);
			}
			if(classMethodMap.get("com.duowan.companion.webview.method.data.PushMsg")==null)
				classMethodMap.put("com.duowan.companion.webview.method.data.PushMsg", new PushMsg());
			Context context = null;
			if(apiParam!=null && apiParam.getContextHolder()!=null) {
				context = (Context)apiParam.getContextHolder().get();
			}
			return ((PushMsg)classMethodMap.get("com.duowan.companion.webview.method.data.PushMsg")).cleanStoragePushList( callback);
		}
		// Reached only by a non-null name matching no literal above. Because the comparisons are
		// exact, a name that differs only in case also lands here.
		return "error:not match the method";
	}
	@Override
	public void release(Object target) {
		// A no-op when `inject` never ran, or when the target has no entry, for example after a
		// second `release`.
		if(bindObjs!=null) {
			Integer key = System.identityHashCode(target);
			// Looked up directly by identity hash, the same key `inject` and `invoke` use when
			// they store a map.
			Map<String, Object> classMethodMap = bindObjs.get(key);
			if(classMethodMap!=null) {
				// The entry is removed before its handlers are released, so an `invoke` for this
				// target that runs afterwards finds no map and builds fresh handlers instead of
				// reaching the ones being released.
				bindObjs.remove(key);
				// There is one value per class key, so a handler serving many names, such as
				// `DataMethods`, is released once, not once per name. Values that don't implement
				// `JsLifecycleProvider` are simply dropped along with the map.
				for(Object m:classMethodMap.values()) {
					if(m!=null && m instanceof JsLifecycleProvider){
						((JsLifecycleProvider)m).release();
					}
				}
			}
		}
	}

}
