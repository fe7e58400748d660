/*
 * Collects many Rx subscriber callbacks into one Consumer class, where each instance's id picks a
 * fixed static handler in another component. The incoming value is cast to the type that handler
 * expects, so the id a caller passes must match what the stream emits. Ids 3/4, 13/14, 22/23,
 * 25/26 and 27 with the default form pairs: the first id of each pair takes a data object and the
 * second takes a Throwable. This lets one stream's value and error callbacks share this class.
 */
package com.dorlania.campro.notice;

import com.dorlania.push.PushInit;
import com.duowan.basesdk.feedback.FeedbackManager;
import com.duowan.basesdk.publess.brief.material.MaterialConfigCenter;
import com.duowan.basesdk.util.RuliuNotifier;
import com.duowan.companion.reactnative.ReactNativeInit;
import com.duowan.companion.reactnative.clipboard.RnClipboardService;
import com.yy.dorlania.init.AppStartPermission;
import com.yy.dorlania.init.PrimaryTask;
import com.yy.dorlania.init.handler.TrackManagerRequestHandler;
import com.yy.dorlania.ovogift.OvoVipEffectManager;
import com.yy.dorlania.ovogift.bean.OvoBuyOrderInfoRes;
import com.yy.dorlania.ovogift.bean.OvoProductListRsp;
import com.yy.dorlania.preview.GLCameraActivity;
import com.yy.dorlania.preview.GLPageViewModel;
import com.yy.dorlania.satellite.SatelliteConfigMgr;
import com.yy.dorlania.startup.task.oncreate.HomeUICallbackOnCreateTask;
import com.yy.luoxi.privacy.PrivacyAllowEvent;
import com.yy.mobile.foreground.IForeBackgroundClient_onBack2foreground_EventArgs;
import com.yy.mobile.foreground.IForeBackgroundClient_onFore2background_EventArgs;
import com.yy.mobile.framework.busscrypt.YYCrytoCoreManager;
import com.yy.mobile.framework.busscrypt.bean.GetUserInterfaceAuthKeyRespWrapper;
import com.yy.mobile.http.BaseNetData;
import com.yy.mobile.http.utils.InnerPublicV6Test;
import com.yy.mobile.plugin.main.events.IAuthClient_onLoginSucceed_EventArgs;
import com.yy.mobile.plugin.main.events.IAuthClient_onLogout_EventArgs;
import com.yy.mobile.rxbus.RxBehaviorRelay;

import io.reactivex.functions.Consumer;

/**
 * Shared Rx consumer that forwards each value to a static handler selected by id.
 */
public final class NoticeCallbackDispatcher implements Consumer {
  /**
   * Fixed at construction and read on every accept. It alone decides which handler runs.
   */
  public final int id;

  public NoticeCallbackDispatcher(int id) {
    this.id = id;
  }

  @Override
  public final void accept(Object obj) {
    switch (this.id) {
      case 0:
        // Ids 0 and 20 both take the login-succeeded event, so one event type can feed two
        // separate components.
        YYCamproPreviewNotice.onLoginSucceed((IAuthClient_onLoginSucceed_EventArgs) obj);
        return;
      case 1:
        FeedbackManager.onBackToForeground((IForeBackgroundClient_onBack2foreground_EventArgs) obj);
        return;
      case 2:
        FeedbackManager.onForeToBackground((IForeBackgroundClient_onFore2background_EventArgs) obj);
        return;
      case 3:
        MaterialConfigCenter.storeConfig((BaseNetData) obj);
        return;
      case 4:
        MaterialConfigCenter.onLoadError((Throwable) obj);
        return;
      case 5:
        ReactNativeInit.onForeToBackground((IForeBackgroundClient_onFore2background_EventArgs) obj);
        return;
      case 6:
        ReactNativeInit.onBackToForeground((IForeBackgroundClient_onBack2foreground_EventArgs) obj);
        return;
      case 7:
        ReactNativeInit.onPrivacyAllowed((PrivacyAllowEvent) obj);
        return;
      case 8:
        AppStartPermission.onPrivacyAllowed((PrivacyAllowEvent) obj);
        return;
      case 9:
        PrimaryTask.onInitError((Throwable) obj);
        return;
      case 10:
        TrackManagerRequestHandler.onSubscribeError((Throwable) obj);
        return;
      case 11:
        GLCameraActivity.onRequestError((Throwable) obj);
        return;
      case 12:
        GLPageViewModel.logPayError((Throwable) obj);
        return;
      case 13:
        SatelliteConfigMgr.onResponse((BaseNetData) obj);
        return;
      case 14:
        SatelliteConfigMgr.onError((Throwable) obj);
        return;
      case 15:
        // The only case that takes a String, which is passed straight to the ping routine.
        InnerPublicV6Test.startPing((String) obj);
        return;
      case 16:
        InnerPublicV6Test.reportError((Throwable) obj);
        return;
      case 17:
        RxBehaviorRelay.logPostDelayFailure((Throwable) obj);
        return;
      case 18:
        HomeUICallbackOnCreateTask.onTimeoutError((Throwable) obj);
        return;
      case 19:
        YYCrytoCoreManager.storeAuthKey((GetUserInterfaceAuthKeyRespWrapper) obj);
        return;
      case 20:
        PushInit.handleLoginSucceedEvent((IAuthClient_onLoginSucceed_EventArgs) obj);
        return;
      case 21:
        PushInit.handleLogoutEvent((IAuthClient_onLogout_EventArgs) obj);
        return;
      case 22:
        RuliuNotifier.logData((BaseNetData) obj);
        return;
      case 23:
        RuliuNotifier.logException((Throwable) obj);
        return;
      case 24:
        RnClipboardService.onBackToForeground((IForeBackgroundClient_onBack2foreground_EventArgs) obj);
        return;
      case 25:
        OvoVipEffectManager.onBuyOrderInfo((OvoBuyOrderInfoRes) obj);
        return;
      case 26:
        OvoVipEffectManager.onBuyOrderInfoError((Throwable) obj);
        return;
      case 27:
        OvoVipEffectManager.onProductList((OvoProductListRsp) obj);
        return;
      // Catches every id not listed above, so 28, any larger id and any negative id all reach the
      // product-list error handler and must carry a Throwable.
      default:
        OvoVipEffectManager.onProductListError((Throwable) obj);
        return;
    }
  }
}
