/*
 * One class serves as either of two permission callbacks, chosen by kind at construction, and
 * hands the value to a static method of QrCodeScanActivity along with the stored activity.
 */
package com.yy.dorlania.qrcode.qrscan;

import java.util.function.Consumer;

// kind 0 forwards a Boolean result, any other kind forwards a Throwable
final public class ScanActivityConsumer implements Consumer<Object> {
    public final int kind; public final QrCodeScanActivity activity;

    @Override
    public final void accept(Object object) {
        switch (kind) {
            case 0:
                // The cast fails with ClassCastException if a consumer of kind 0 receives anything
                // other than a Boolean.
                QrCodeScanActivity.forwardPermissionResult(activity , (java.lang.Boolean)object);
                return;
            default:
                QrCodeScanActivity.forwardPermissionError(activity , (java.lang.Throwable)object);
                return;
        }
    }

    public ScanActivityConsumer (QrCodeScanActivity scanActivity, int kind) {
        this.kind = kind ;
        this.activity = scanActivity ;
    }
}
