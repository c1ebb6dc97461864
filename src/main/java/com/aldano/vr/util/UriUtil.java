/*
 * Opens a URL with an ACTION_VIEW intent. An empty URL, or a device with no app to handle it, gets
 * a centred toast instead.
 */
package com.aldano.vr.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 用浏览器或下载程序打开链接
 */
public class UriUtil {

    public static void startWebForDown(Context ctx, String url) {
        if (TextUtils.isEmpty(url)) {
            DMG.showToast("下载地址无效");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-activity context start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DMG.showToast("没有可以打开下载地址的应用");
        }
    }
}
