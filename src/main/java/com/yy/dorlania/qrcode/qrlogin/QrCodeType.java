/*
 * Lists four QR code states: CHECK, CANCEL, CONFIRM and NONE.
 */
package com.yy.dorlania.qrcode.qrlogin;

public enum QrCodeType {
    CHECK,
    CANCEL,
    CONFIRM,
    NONE
}
