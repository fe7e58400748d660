/*
 * Routes bus events to a QrCodeScanPresenter. bindEvent subscribes the shared consumer to the
 * scan-login success and failure event types, and projectEventConsume sends each delivered object
 * to the presenter method for its type. The invoke flag stops a second bind from adding duplicate
 * subscriptions, and events are dropped while it is false. A throwable from a handler is reported
 * with the handler's name instead of being thrown on.
 */
package com.yy.dorlania.qrcode.qrscan;

import com.yy.android.sniper.api.event.EventProxy;
import com.yy.mobile.framework.sniper.BusEventErrorHandler;
import com.yy.mobile.plugin.main.events.IAuthClient_onScanLoginFail_EventArgs;
import com.yy.mobile.plugin.main.events.IAuthClient_onScanLoginSuccess_EventArgs;
import com.yy.mobile.rxbus.RxBus;

public class QrCodeScanPresenter$$EventBinder extends EventProxy<QrCodeScanPresenter> {


     @Override
     public void bindEvent(QrCodeScanPresenter targetEvent) {
         // compareAndSet lets only the first call bind, so calling bindEvent again does not
         // register each event type twice.
         if (!invoke.compareAndSet(false, true)) {
            return;
         }
         this.target = targetEvent;
          mSniperDisposableList.add(RxBus.getDefault().observeDeprecated(IAuthClient_onScanLoginSuccess_EventArgs.class, true).subscribe(mProjectConsumer));
          mSniperDisposableList.add(RxBus.getDefault().observeDeprecated(IAuthClient_onScanLoginFail_EventArgs.class, true).subscribe(mProjectConsumer));
     }

     @Override
     public void projectEventConsume(Object o) {
         if (!invoke.get()) {
            return;
         }
         // msgId is set just before each target call so the error report names the handler that
         // threw; objects of any other type are ignored.
         String msgId = "";
         try {
             if (o instanceof IAuthClient_onScanLoginSuccess_EventArgs) {
                 msgId = "onScanLoginSuccess";
                 target.onScanLoginSuccess((IAuthClient_onScanLoginSuccess_EventArgs) o);
                 return;
             }
             if (o instanceof IAuthClient_onScanLoginFail_EventArgs) {
                 msgId = "onScanLoginFail";
                 target.onScanLoginFail((IAuthClient_onScanLoginFail_EventArgs) o);
                 return;
             }
          } catch (Throwable t) {
              // The failure is reported with the target, handler name and event, and is not
              // rethrown into the bus.
              BusEventErrorHandler.reportError(target, msgId, o, t);
          }
     }
 }
