/*
 * Static pass-through helpers that forward each call and its arguments to DwItna, AUtils or
 * AuthCore and return that result unchanged. None of them keeps state, so they can be called in
 * any order.
 */
package com.yy.torlenor;

import android.content.Context;

import com.dw.android.itna.DwItna;
import com.yy.torlenor.jni.AUtils;
import com.yy.torlenor.jni.AuthCore;

import tv.athena.klog.api.KLog;

public class AuthJNI {
  public static byte[] getAntiRes(Context context, String mention, byte[] info, int count) {
    KLog.e("udbauth", "getAntiRes");
    // The argument order differs from this method's own: info goes before mention when passed to
    // exec.
    return DwItna.exec(context, info, mention, count);
  }

  public static String getImei(Context context) {
    return AUtils.getIMEI(context);
  }

  public static String getImsi(Context context) {
    return AUtils.getIMSI(context);
  }

  public static String getMac(Context context) {
    return AUtils.getMacAddress(context);
  }

  public static byte[] getotp(long firstValue, long secondValue, byte[] firstData, byte[] secondData, byte[] thirdData, byte[] fourthData, byte[] fifthData) {
    return AuthCore.getOtp(firstValue, secondValue, firstData, secondData, thirdData, fourthData, fifthData);
  }
}
