/*
 * Declares static native entry points for device info and id, request codes, a microsecond clock,
 * UDB info, OTP bytes and device data; AUtils reaches two of them.
 */
package com.yy.torlenor.jni;

import android.content.Context;

public
class AuthCore {
    public static native String getDeviceInfo(Context context, String str);

    public static native String getDeviceID(Context context, String str);

    public static native String CreateRequestCode(String str);

    public static native long getCurrentMicrosecond();

    public static native boolean setUdbInfo(byte[] bArr);

    public static native byte[] getOtp(long j, long j2, byte[] bArr, byte[] bArr2, byte[] bArr3, byte[] bArr4, byte[] bArr5);

    public static native byte[] getDeviceData();
}
