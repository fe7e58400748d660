/*
 * Routes callbacks from eight SDK and library interfaces to static handlers elsewhere, with one
 * class serving every interface. The dispatchKind chosen at construction selects the target only
 * in parse, onConfigLoaded and onOFPStep. The other callbacks forward to a single handler whatever
 * the kind. Because every switch has a default branch, a kind that matches no case still reaches a
 * handler rather than being ignored.
 */
package app.callback;

import android.view.MotionEvent;

import com.dorlania.rtc.widget.mask.LiveBottomMaskLayer;
import com.dorlania.thunder.engine.ThunderEngineManager;
import com.duowan.basesdk.util.RuliuNotifier;
import com.google.android.gms.tasks.OnFailureListener;
import com.renvaza.Hydra;
import com.cydaria.OrangeFilter;
import com.pelmezo.livesdk.IThunderLogCallback;
import com.yy.dorlania.ovogift.OvoDataRepo;
import com.yy.dorlania.startup.task.oncreate.InitBizPrimary;
import com.yy.mobile.framework.busscrypt.YYCrytoCoreManager;
import com.yy.mobile.http.ResponseParser;
import com.yy.mobile.hydradelegate.init.HydraDelegate;

import java.util.Map;

import okhttp3.logging.HttpLoggingInterceptor;

import satellite.yy.com.layout.TrackLayout;

import tv.athena.live.LivePlatformSdk;
import tv.athena.live.api.IBaseConfigCallback;
import tv.athena.live.videoeffect.engine.OfpPlayerEffectEngine;
import tv.athena.live.videoeffect.engine.OfpVideoEffectEngine;

public final class SdkCallbackDispatcher implements TrackLayout.TrackListener, ResponseParser, Hydra.Logger, OnFailureListener, IThunderLogCallback, HttpLoggingInterceptor.Logger, IBaseConfigCallback, OrangeFilter.OFP_StepCallback {
    /**
     * Only parse, onConfigLoaded and onOFPStep read this value. Each of those switches lists its
     * own cases, so one instance can take different routes in different callbacks: kind 7, for
     * example, parses a product list but sends config to onConfigChange.
     */
    public final int dispatchKind;

    public SdkCallbackDispatcher(int i) {
        this.dispatchKind = i;
    }

    @Override // satellite.yy.com.layout.TrackLayout.TrackListener
    public void onTrackTouch(MotionEvent motionEvent) {
        InitBizPrimary.onMotionEvent(motionEvent);
    }

    @Override // com.yy.mobile.http.ResponseParser
    public Object parse(Object obj) {
        int i = this.dispatchKind;
        // The cast happens before the switch, so a non-String input throws ClassCastException
        // whatever the kind. A null input passes the cast and is handed on as null.
        String str = (String) obj;
        switch (i) {
            case 1:
                return YYCrytoCoreManager.parseAuthKeyResponse(str);
            case 6:
                return RuliuNotifier.parseNetData(str);
            case 11:
                return OvoDataRepo.parseBuyOrderInfo(str);
            case 12:
                return OvoDataRepo.parseBatchPayCheck(str);
            // Any kind other than 1, 6, 11 or 12 lands here; for example, kind 0 or kind 9 parses
            // a product list.
            default:
                return OvoDataRepo.parseProductList(str);
        }
    }

    @Override // com.renvaza.Hydra.Logger
    public void log(int i, String str) {
        HydraDelegate.log(i, str);
    }

    @Override // tv.athena.live.api.IBaseConfigCallback
    public void onConfigLoaded(Map map) {
        switch (this.dispatchKind) {
            case 7:
                LivePlatformSdk.onConfigChange(map);
                return;
            // Only kind 7 counts as a change; every other kind, such as 0 or 9, goes to
            // onConfigUpdate.
            default:
                LivePlatformSdk.onConfigUpdate(map);
                return;
        }
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public void onFailure(Exception exc) {
        LiveBottomMaskLayer.handleFailure(exc);
    }

    @Override // com.cydaria.OrangeFilter.OFP_StepCallback
    public void onOFPStep(OrangeFilter.OFP_Context oFP_Context, int i, long j) {
        switch (this.dispatchKind) {
            case 9:
                OfpPlayerEffectEngine.onStep(oFP_Context, i, j);
                return;
            // Only kind 9 targets the player engine; every other kind steps the video effect
            // engine with the same context, index and long value.
            default:
                OfpVideoEffectEngine.onStep(oFP_Context, i, j);
                return;
        }
    }

    @Override // com.pelmezo.livesdk.IThunderLogCallback
    public void onThunderLogWithLevel(int i, String str, String str2) {
        ThunderEngineManager.log(i, str, str2);
    }

    @Override // okhttp3.logging.HttpLoggingInterceptor.Logger
    public void log(String str) {
        HttpLoggingInterceptor.Logger.c(str);
    }
}
