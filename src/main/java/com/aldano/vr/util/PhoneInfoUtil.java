/*
 * Gathers device and app facts: login parameters from the Android ID, build fields and screen
 * metrics, plus the app's version name and a mobile-number format check.
 */
package com.aldano.vr.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.HashMap;

/**
 * 设备与应用信息
 */
public class PhoneInfoUtil {

    /**
     * 登录时附带的设备和应用参数（不含 telnum、password）
     */
    public static HashMap<String, Object> getInitParams(Context ctx) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // A null Android ID is sent as an empty string, so the key is always present.
        params.put("imei", androidId == null ? "" : androidId);
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("os", "android");
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("appVersion", getAppVersionName(ctx));
        // Width by height in pixels, for example "1080x1920".
        params.put("screen", dm.widthPixels + "x" + dm.heightPixels);
        return params;
    }

    public static String getAppVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app looks up its own package; if that fails, the version is empty rather than an
            // exception.
            return "";
        }
    }

    /**
     * 11 位、以 1 开头的手机号
     */
    public static boolean isMobileNO(String s) {
        // matches needs the whole string to fit: "13900000000" passes, while "23900000000" or a
        // 12-digit number fails.
        return s != null && s.matches("1\\d{10}");
    }
}
