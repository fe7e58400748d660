/*
 * Requests runtime permissions from a dedicated Activity. requestPermission packs request type 2
 * and the permission array into the Intent, and onCreate reads them back and calls
 * requestPermissions with request code 2, unless the Activity is being recreated from saved state.
 * When onRequestPermissionsResult or onActivityResult arrives, RequestManager.finishRequest is
 * called, hasSent is set and the Activity finishes. If it is destroyed without either callback,
 * onDestroy calls finishRequest instead, so the shared RequestManager is still released.
 */
package com.yanzhenjie.permission.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.logger.PMLog;
import com.yanzhenjie.permission.source.Source;

public final class BridgeExecDirectActivity extends Activity {

    /**
     * Request type.
     */
    private static final String KEY_TYPE_NAME = "KEY_TYPE";

    /**
     * Permissions to request.
     */
    private static final String KEY_PERMISSIONS_NAME = "KEY_PERMISSIONS";

    /**
     * Any exception from building or starting the Intent is logged and swallowed, so the caller
     * gets no failure signal and RequestManager is not told to finish here.
     */
    public static void requestPermission(Source source, String[] permissions2Request) {
        try {
            PMLog.info("BridgeActivity requestPermission");
            //所在activity启动本Activity
            Intent intent = new Intent(source.getContext(), BridgeExecDirectActivity.class);
            intent.putExtra(KEY_TYPE_NAME, 2);
            intent.putExtra(KEY_PERMISSIONS_NAME, permissions2Request);
            source.startActivity(intent);
        } catch (Exception e) {
            PMLog.errorWithThrowable("BridgeActivity requestPermission error", e);
        }

    }

    /**
     * Becomes true once a result callback has called finishRequest, so onDestroy skips its
     * fallback call.
     */
    private boolean hasSent = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PMLog.info("BridgeExecDirectActivity onActivityResult");
        RequestManager.get().finishRequest();
        hasSent = true;
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            PMLog.info("BridgeExecDirectActivity onCreate savedInstanceState != null,return");
            // Do not request again when recreated from saved state.
            return;
        }
        Intent intent = getIntent();

        // A missing type extra yields -1 and takes the default branch, which issues no request and
        // leaves the Activity open.
        int type = intent.getIntExtra(KEY_TYPE_NAME, -1);
        switch (type) {
            case 2: {
                String[] permissions = intent.getStringArrayExtra(KEY_PERMISSIONS_NAME);
                requestPermissions(permissions, 2);
                break;
            }
            default: {
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PMLog.info("BridgeExecDirectActivity onDestroy hasSend:" + hasSent);
        if (!hasSent) {
            RequestManager.get().finishRequest();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the back key so it cannot close the Activity during the request; other keys get
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PMLog.info("BridgeExecDirectActivity onRequestPermissionsResult");
        // Only the permission names are forwarded; grantResults is not passed on.
        AndPermission.afterPermissionsRequested(permissions);
        RequestManager.get().finishRequest();
        hasSent = true;
        this.finish();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        PMLog.info("BridgeExecDirectActivity startActivityForResult");
        super.startActivityForResult(intent, requestCode);
    }
}
