/*
 * Static helpers for app and device information, unit conversion, random strings, URL query
 * parsing, IPv4 checks and JSON building. Most read from the Android Context, Build, or the Global
 * and AUtils classes. getCommonMap keeps the only shared state, a map cached behind a synchronized
 * method, and getExtJsonStr merges caller-supplied pairs into a device description JSON string.
 */
package com.yy.torlenor.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.yy.torlenor.jni.AUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoUtils {
    private static volatile Map<String, String> sMap = new HashMap<>();

    public static String getChannel(Context context) {
        String metaData = "";
        try {
            // Missing meta-data makes appInfo.metaData null, which throws inside the try and is
            // caught; that case, any other failure and an empty value all fall back to "official".
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = appInfo.metaData.getString("HIIDO_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(metaData)) {
            metaData = "official";
        }
        return metaData;
    }

    /**
     * 将dp值转换为px值，保证尺寸大小不变
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest integer: 10 dp at
        // density 2.75 gives 27.5 + 0.5, cast to 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dp(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 28 px at density 2.75 gives about 10.18 + 0.5,
        // cast to 10.
        return (int) (dpValue / scale + 0.5f);
    }

    public static int getStatusHeight(Context context) {
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when it is absent, and the method then returns 0.
        final int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return 0;
    }

    public static String getRandomString(int length) { //length表示生成字符串的长度
        char[] result = new char[length];
        Random random = new Random();
        for (int i = 0; i < result.length; i++) {
            // nextInt(9) yields 0 to 8, so each character is a lowercase letter from a to i (codes
            // 97 to 105); a length of 0 gives an empty string and a negative one throws.
            result[i] = (char) (random.nextInt(9) + 97);
        }

        return new String(result);
    }

    /**
     * 获取json数据
     */
    public static String getJson(String rescode, String msg) {
        try {
            JSONObject object = new JSONObject();
            object.put("rescode", rescode);
            object.put("msg", msg);

            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // On JSONException an empty string is returned instead of JSON.
            return "";
        }
    }

    /**
     * 解析登陆需要传递的健值对
     */
    public static Map<String, String> spiltUrl(String url) {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return map;
        }

        // Only the text after the first '?' is parsed, and a URL without '?' yields an empty map;
        // values are not URL-decoded.
        int index = url.indexOf("?");
        if (index != -1) {
            String param = url.substring(index + 1);

            String[] array = param.split("&");

            for (int i = 0; i < array.length; i++) {
                // Limit 2 keeps any further '=' inside the value, so "a=b=c" maps a to "b=c"; a
                // pair without '=' maps to an empty string, and a repeated key keeps its last
                // value.
                String[] key = array[i].split("=", 2);

                map.put(key[0], key.length > 1 ? key[1] : "");
            }
        }

        return map;
    }

    public static boolean IPV4(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return false;
        }

        if (!(7 <= ip.length() && ip.length() <= 15)) {
            return false;
        }

        for (int i = 0; i < ip.length(); i++) {
            if (ip.charAt(i) != '.' && !Character.isDigit(ip.charAt(i))) {
                return false;
            }
        }

        // Limit -1 keeps trailing empty strings, so "1.2.3." splits into four parts with an empty
        // last one and is rejected by the emptiness check.
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3 || Integer.parseInt(part) > 255) {
                return false;
            }
        }

        return true;
    }

    public static int ipv4ToInt(String ip) {
        if (!IPV4(ip)) {
            return 0;
        }

        String[] parts = ip.split("\\.");
        int result = 0;
        for (int i = 0; i < parts.length; i++) {
            result |= Integer.parseInt(parts[i]) << i * 8;
        }

        return result;
    }

    public static String execCmd(String command) {
        String result = "";
        Runtime runtime = Runtime.getRuntime();
        try {
            Process proc = runtime.exec(command); //这句话就是shell与高级语言间的调用
            //如果有参数的话可以用另外一个被重载的exec方法
            //实际上这样执行时启动了一个子进程,它没有父进程的控制台
            //也就看不到输出,所以我们需要用输出流来得到shell执行后的输出
            InputStream inputStream = proc.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            // Output lines are joined without separators. Any exception is swallowed, so the
            // method returns whatever was read so far, possibly an empty string.
            while ((line = bufferedReader.readLine()) != null) {
                result += line;
            }
            bufferedReader.close();
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * 获取操作系统版本标识
     *
     * @return 返回操作系统版本标识
     */
    public static String getOSVer() {
        return "Android" + Build.VERSION.RELEASE;
    }


    public static synchronized Map<String, String> getCommonMap() {
        // Once the three fixed keys have been put, size stays 3, so later calls skip Global and
        // return a fresh copy of the values read on the first call; callers can change their copy
        // without touching the cache.
        if (sMap.size() == 3) {
            return new HashMap<>(sMap);
        }

        sMap.put("appid", Global.getAppId());
        sMap.put("region", Global.getRegion());
        sMap.put("lang", Global.getLang());
        return new HashMap<>(sMap);
    }

    public static String getExtJsonStr(Context context, Map<String, String> map) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("infVer", AUtils.getAppVersion(context));
            jsonObject.put("sys", "android");
            jsonObject.put("sysVer", AppInfoUtils.getOSVer());
            jsonObject.put("appVer", AUtils.getAppName(context) + AUtils.getAppVersion(context));
            jsonObject.put("deviceId", AUtils.getDeviceId(Global.getContext()));
            jsonObject.put("bizName", Constant.BizName);

            // Caller pairs are put after the fixed fields, so a key such as "sys" in map replaces
            // the built-in value; a null or empty map adds nothing.
            if (map != null && !map.isEmpty()) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

}
