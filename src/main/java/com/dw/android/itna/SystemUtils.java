/*
 * Static helpers that describe the device as text: audio outputs, cameras, screen metrics, the
 * Android ID, manufacturer checks and system properties. The class also holds an install flag and
 * an OAID value, wraps logging, and starts or stops the SensorMgr singleton. Multi-item results
 * are joined into one string, with '|' between entries and ',' or ':' inside them. The Android ID
 * is looked up once and then served from a cache.
 */
package com.dw.android.itna;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Range;
import android.util.Size;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;

import com.yy.mobile.util.TelephonyCache;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import tv.athena.klog.api.KLog;

@RequiresApi(
        api = 21
)
@RestrictTo({RestrictTo.Scope.LIBRARY})
public final class SystemUtils {
    // Cached Android ID; while it is empty, getAndroidId queries again.
    private static String mAndroidId = "";
    private static boolean mbInstall = false;
    // Written by setOAID, which DwItna.setOAID calls; getOAID is native and does not read this
    // field from Java.
    private static String sOAID = "";

    public SystemUtils() {
    }

    // LogD and LogV both map to KLog.debug.
    public static void LogD(String tag, String msg) {
        KLog.debug(tag, msg);
    }

    public static void LogE(String tag, String msg) {
        KLog.d(tag, msg);
    }

    public static void LogI(String tag, String msg) {
        KLog.info(tag, msg);
    }

    public static void LogV(String tag, String msg) {
        KLog.debug(tag, msg);
    }

    public static synchronized void doStart() {
        SensorMgr.getInstance().doStart();
    }

    public static synchronized void doStop() {
        SensorMgr.getInstance().doStop();
    }

    // Synchronized, so concurrent first callers do not both query. The first non-empty result is
    // returned on later calls, and any Throwable from the lookup leaves the cache unchanged.
    public static synchronized String getAndroidId(ContentResolver contentResolver) {
        try {
            if(!mAndroidId.isEmpty()) {
                return mAndroidId;
            }

            mAndroidId = TelephonyCache.getSecureSetting(contentResolver, "android_id");
        } catch (Throwable ignored) {}

        return mAndroidId;
    }

    @SuppressLint({"DefaultLocale"})
    public static String getAudioInfo(Context context) {
        StringBuilder builder = new StringBuilder();
        AudioManager audioManager = (AudioManager)context.getSystemService("audio");
        // Lists only output devices, because of the GET_DEVICES_OUTPUTS flag.
        List devices = Arrays.asList(audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS));

        for(int i = 0; i < devices.size(); ++i) {
            AudioDeviceInfo info = (AudioDeviceInfo)devices.get(i);
            if(info != null) {
                // Each device becomes "id:N,name:TEXT,type:N"; a '|' follows every index except
                // the last.
                String entry = String.format("id:%d,name:%s,type:%d", new Object[]{Integer.valueOf(info.getId()), info.getProductName().toString(), Integer.valueOf(info.getType())});
                builder.append(entry);
                if(i != devices.size() - 1) {
                    builder.append("|");
                }
            }
        }

        return builder.toString();
    }

    @SuppressLint({"DefaultLocale"})
    public static String getCameraInfo(Context context) {
        StringBuilder builder = new StringBuilder();
        // Builds one '|'-separated entry per camera. A CameraAccessException while listing the
        // cameras or reading any one of them aborts the whole call as a RuntimeException.
        CameraManager cameraManager = (CameraManager)context.getSystemService("camera");

        try {
            String[] cameraIds = cameraManager.getCameraIdList();

            for(int i = 0; i < cameraIds.length; ++i) {
                String cameraId = cameraIds[i];

                try {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                    Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                    Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    int maxWidth = 0;
                    int maxHeight = 0;
                    StreamConfigurationMap configMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    // Without a configuration map, width and height stay 0.
                    if(configMap != null) {
                        Size[] outputSizes = configMap.getOutputSizes(ImageFormat.JPEG);
                        int count = outputSizes.length;

                        for(int j = 0; j < count; ++j) {
                            Size size = outputSizes[j];
                            // Both maxima are replaced whenever either side is larger, so width
                            // and height come from the same listed size; e.g. 4000x3000 then
                            // 3000x4000 ends at 3000x4000.
                            if(size.getWidth() > maxWidth || size.getHeight() > maxHeight) {
                                maxWidth = size.getWidth();
                                maxHeight = size.getHeight();
                            }
                        }
                    }

                    int minFps = 0;
                    // the upper fps bound is read from the same range
                    int maxFps = 0;
                    Range<Integer>[] fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                    if(fpsRanges != null) {
                        // Only the first advertised range is reported.
                        minFps = fpsRanges[0].getLower();
                        maxFps = fpsRanges[0].getUpper();
                    }

                    int[] afModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                    int[] aeModes = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
                    int[] awbModes = characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
                    // Arrays.toString yields "null" when a mode list is absent, giving for example
                    // "AF:null".
                    String afText = Arrays.toString(afModes);
                    String aeText = Arrays.toString(aeModes);
                    String awbText = Arrays.toString(awbModes);
                    // orientation and lensFacing are Integer objects; if either is null, %d prints
                    // "null".
                    String entry = String.format("id:%s,or:%d,len:%d,w:%d,h:%d,fp:%d-%d,AF:%s,AE:%s,AWB:%s", new Object[]{cameraId, orientation, lensFacing, Integer.valueOf(maxWidth), Integer.valueOf(maxHeight), Integer.valueOf(minFps), Integer.valueOf(maxFps), afText, aeText, awbText});
                    builder.append(entry);
                    if(i != cameraIds.length - 1) {
                        builder.append("|");
                    }
                } catch (CameraAccessException e) {
                    throw new RuntimeException(e);
                }
            }

            return builder.toString();
        } catch (CameraAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized boolean getInstallFlags() {
        return mbInstall;
    }

    public static native String getOAID();

    // Returns "width,height,dpi" for the default display, e.g. "1080,2340,440".
    public static String getScreenResolution(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        int densityDpi = displayMetrics.densityDpi;
        StringBuilder sb = new StringBuilder();
        sb.append(Integer.toString(widthPixels));
        sb.append(",");
        sb.append(Integer.toString(heightPixels));
        sb.append(",");
        sb.append(Integer.toString(densityDpi));
        return sb.toString();
    }

    public static String getSdkVersion() {
        // A literal that must be changed together with the library's version name, since it is not
        // read from BuildConfig.
        return "1.9.36";
    }

    public static boolean isASUS() {
        // Each manufacturer check uppercases Build.MANUFACTURER before comparing it with a fixed
        // name, so letter case in the reported name does not matter.
        return Build.MANUFACTURER.toUpperCase().equals("ASUS");
    }

    public static boolean isBlackShark() {
        return Build.MANUFACTURER.toUpperCase().equals("BLACKSHARK");
    }

    public static boolean isFreeme() {
        if(Build.MANUFACTURER.toUpperCase().equals("FREEMEOS")) {
            return true;
        } else {
            // Falls back to a system property; an empty or missing value gives false.
            String label = sysProperty("ro.build.freeme.label", "");
            return TextUtils.isEmpty(label)?false:label.toUpperCase().equals("FREEMEOS");
        }
    }

    public static boolean isHuawei() {
        return Build.MANUFACTURER.toUpperCase().equals("HUAWEI");
    }

    public static boolean isLenovo() {
        return Build.MANUFACTURER.toUpperCase().equals("LENOVO");
    }

    public static boolean isMeizu() {
        return Build.MANUFACTURER.toUpperCase().equals("MEIZU");
    }

    public static boolean isMotolora() {
        return Build.MANUFACTURER.toUpperCase().equals("MOTOLORA");
    }

    public static boolean isNubia() {
        return Build.MANUFACTURER.toUpperCase().equals("NUBIA");
    }

    public static boolean isOnePlus() {
        return Build.MANUFACTURER.toUpperCase().equals("ONEPLUS");
    }

    public static boolean isOppo() {
        return Build.MANUFACTURER.toUpperCase().equals("OPPO");
    }

    public static boolean isSSUI() {
        if(Build.MANUFACTURER.toUpperCase().equals("SSUI")) {
            return true;
        } else {
            // The default "unknown" makes a missing property give false. A reflection failure
            // returns "", which also gives false, and any other value counts as true.
            String product = sysProperty("ro.ssui.product", "unknown");
            return TextUtils.isEmpty(product)?false:!product.toUpperCase().equals("UNKNOWN");
        }
    }

    public static boolean isSamsung() {
        return Build.MANUFACTURER.toUpperCase().equals("SAMSUNG");
    }

    @SuppressLint({"NewApi"})
    public static boolean isSupportGetInstalledAppsPermission(Context context) {
        boolean supported;
        try {
            // A secure setting equal to 1 is enough. Otherwise the permission's base protection
            // level must be 1, the dangerous or runtime level. A permission name the system does
            // not know gives false.
            if(Settings.Secure.getInt(context.getContentResolver(), "oem_installed_apps_runtime_permission_enable", 0) == 1) {
                return true;
            }

            if((context.getPackageManager().getPermissionInfo("com.android.permission.GET_INSTALLED_APPS", 0).protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == 1) {
                return true;
            }
            supported = false;
        } catch (PackageManager.NameNotFoundException e) {
            supported = false;
            return supported;
        }
        return supported;
    }

    public static boolean isVivo() {
        return Build.MANUFACTURER.toUpperCase().equals("VIVO");
    }

    public static boolean isXiaomi() {
        return Build.MANUFACTURER.toUpperCase().equals("XIAOMI");
    }

    public static boolean isZTE() {
        return Build.MANUFACTURER.toUpperCase().equals("ZTE");
    }

    // Synchronized, like getInstallFlags, so a value written on one thread is seen by readers on
    // another.
    public static synchronized void setInstallFlags(boolean install) {
        mbInstall = install;
    }

    public static void setOAID(String oaid) {
        sOAID = oaid;
    }

    // Calls the hidden SystemProperties.get(key, default) by reflection. Any reflection failure,
    // or a null result, returns an empty string rather than defValue.
    public static String sysProperty(String key, String defValue) {
        Object value = null;

        try {
            Class propertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = propertiesClass.getMethod("get", new Class[]{String.class, String.class});
            // get is static, so the class object passed as the receiver is ignored by invoke.
            value = (String)getMethod.invoke(propertiesClass, new Object[]{key, defValue});
        } catch (Exception e) {
            value = null;
        }

        return value == null?"":(String)value;
    }
}
