// Stand-in (plain) for the social share and sign-in service. No platform app is installed (isInstall
// is false); a share is logged and reported as done (onResult). Sign-in answers with the account the run
// configures in system properties, for every platform:
//   -Dumeng.uid=...  -Dumeng.name=...  -Dumeng.iconurl=...  -Dumeng.token=...
// (data keys "uid", "name", "iconurl", "accessToken"); without umeng.uid it answers onError.
// Results arrive on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static UMShareAPI instance = new UMShareAPI();
    private Handler handler = new Handler(Looper.getMainLooper());

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    public void doShare(Activity activity, final ShareAction action, final UMShareListener listener) {
        Log.i("UMShareAPI", "share " + action);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(action.platform);
            }
        });
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                String uid = System.getProperty("umeng.uid");
                if (uid == null) {
                    listener.onError(platform, 2, new IllegalStateException("未配置登录账号"));
                    return;
                }
                Map<String, String> data = new HashMap<String, String>();
                data.put("uid", uid);
                data.put("name", System.getProperty("umeng.name", ""));
                data.put("iconurl", System.getProperty("umeng.iconurl", ""));
                data.put("accessToken", System.getProperty("umeng.token", ""));
                listener.onComplete(platform, 2, data);
            }
        });
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, 1, new HashMap<String, String>());
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
