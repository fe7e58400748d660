/*
 * Runs a binary patch in a background IntentService and reports the outcome by broadcast.
 * startPatch packs the old, new and patch file paths into an intent aimed at this service, and
 * onHandleIntent, on the service's worker thread, checks the inputs and calls YYPatch.patch to
 * build the new file. Every handled ACTION_PATCH intent ends in exactly one broadcast carrying 0
 * for success or -1 for any failure. The extra keys and action names are static strings shared by
 * the sending and handling sides.
 */
package com.yy.patch;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cement.ms.utils.Utils;

public class YYPatchService extends IntentService {

    private static final String LOG_TAG = "YYPatchService";

    // intent extra key(argument)
    private static String EXTRA_OLD_PATH = "argument_old";
    /**
     * These keys are written in startPatch and read back in onHandleIntent, so both sides must
     * keep using the same fields.
     */
    private static String EXTRA_NEW_PATH = "argument_new";
    private static String EXTRA_PATCH_PATH = "argument_patch";

    /**
     * onHandleIntent ignores any intent whose action differs from this value, so startPatch must
     * set it.
     */
    private static String ACTION_PATCH = "action_patch_service";

    // broadcasting action
    public static String ACTION_PATCH_BROADCAST = "action_patch_broadcast";

    // broadcasting result(argument)
    public static String EXTRA_RESULT = "argument_result";

    public YYPatchService() {
        // The IntentService name given here is used to label its worker thread.
        super("YYPatchService");
    }

    /**
     * Broadcasts the result code (0 or -1) under ACTION_PATCH_BROADCAST; only receivers holding
     * the given permission receive it.
     */
    private void notifyPatchResult(int resultCode) {

        Log.i(LOG_TAG, "notifyPatchResult: code: " + resultCode);

        Intent intent = new Intent(ACTION_PATCH_BROADCAST);
        intent.putExtra(EXTRA_RESULT, resultCode);

        final String PERMISSION = "com.yy.appupdate.permission.PATCH";
        this.sendBroadcast(intent, PERMISSION);
    }

    /**
     * A null context returns silently and no result is ever broadcast; the paths are not checked
     * here but later, on the service thread.
     */
    public static void startPatch(Context context, String oldFilePath, String newFilePath, String patchFilePatch) {

        Log.i(LOG_TAG, "patch():" + context + " oldFilePath:" + oldFilePath + " newFilePath:" + newFilePath + " patchFilePatch:" + patchFilePatch);

        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, YYPatchService.class);
        intent.setAction(ACTION_PATCH);
        intent.putExtra(EXTRA_OLD_PATH, oldFilePath);
        intent.putExtra(EXTRA_NEW_PATH, newFilePath);
        intent.putExtra(EXTRA_PATCH_PATH, patchFilePatch);

        Log.i(LOG_TAG, "patch():" + oldFilePath);
        context.startService(intent);
    }

    @Override
    public void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PATCH.equals(action)) {

                final String oldFilePath = intent.getStringExtra(EXTRA_OLD_PATH);
                final String newFilePath = intent.getStringExtra(EXTRA_NEW_PATH);
                final String patchFilePath = intent.getStringExtra(EXTRA_PATCH_PATH);


                // Starts at -1 so the failure branch can broadcast it without reassigning.
                int resultCode = -1;
                // Both the old and patch paths must pass Utils.d; if either fails, a log line
                // is written and -1 is broadcast as the result.
                boolean isSucceed = Utils.d(oldFilePath) && Utils.d(patchFilePath);
                if (isSucceed) {
                    // Utils.a runs on the new path only when that path passes the same Utils.d
                    // check, and always before the patch call.
                    if (Utils.d(newFilePath)) {
                        Utils.a(newFilePath);
                    }

                    try {
                        long startTime = System.currentTimeMillis();
                        int result = YYPatch.patch(oldFilePath, newFilePath, patchFilePath);
                        // Only a return of 0 counts as success, so a return of 1 gives isSucceed
                        // false and a broadcast of -1; a thrown exception is also mapped to -1.
                        isSucceed = result == 0;
                        Log.i("Xeo", "time of patch(bsdiff):" + (System.currentTimeMillis() - startTime));
                    } catch (Exception e) {
                        e.printStackTrace();
                        isSucceed = false;
                    }

                    if (!isSucceed) {
                        resultCode = -1;
                    } else {
                        resultCode = 0;
                    }

                    notifyPatchResult(resultCode);
                    // Runs only after the patch was attempted, whether it succeeded or not.
                    System.gc();
                } else {
                    Log.i(LOG_TAG, "oldFilePath or patchFilePatch not exit");
                    notifyPatchResult(resultCode);
                }
            }
        }
    }
}
