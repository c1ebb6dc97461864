package com.aldano.vr;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;

import com.aldano.library.net.StringResponseCallback;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.vr.constant.EventTag;
import com.aldano.vr.server.api.API_User;
import com.aldano.vr.server.entry.InitDataResult;
import com.aldano.vr.server.entry.ResponseResult;
import com.aldano.vr.server.entry.User;
import com.aldano.vr.server.entry.UserInfoResult;
import com.aldano.vr.server.net.NetworkHost;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttputils.OkHttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * The app-wide state (folders, the logged-in user, the init data) and its static API.
 * RT can't be the Application itself: its static getString and getUser would clash with the
 * instance methods of Context, so the Application is the nested RT.App (manifest ".RT$App").
 */
public class RT {

    private static final String TAG = "RT";
    private static final String PREFS = "rt";
    private static final String KEY_USER = "user";

    public static final NetworkHost HOST = NetworkHost.PUBLISH;

    public static Application application;
    /** Ends with a separator; callers append a file name. */
    public static String defaultImage;
    public static String defaultDownload;
    public static String defaultCache;

    private static User user;
    private static InitDataResult.InitData initData;

    /**
     * The application: sets up the folders and libraries at start, loads the saved user and
     * announces connectivity changes.
     */
    public static class App extends Application {

        @Override
        public void onCreate() {
            super.onCreate();
            application = this;
            defaultImage = makeDir(new File(getFilesDir(), "image")) + File.separator;
            defaultDownload = makeDir(new File(getFilesDir(), "download"));
            defaultCache = makeDir(new File(getCacheDir(), "cache"));

            OkHttpUtils.init(this);
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
            Dexter.initialize(this);
            DownloadManager.getInstance().setTargetFolder(defaultDownload);

            String json = getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_USER, null);
            user = json == null ? null : new Gson().fromJson(json, User.class);

            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The sticky broadcast delivered on registering is the current state, not a change.
                    if (!isInitialStickyBroadcast()) {
                        EventManager.ins().sendEvent(EventTag.NET_STATE_CHANGE, 0, 0, null);
                    }
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private static String makeDir(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getString(int resId, Object... args) {
        // Without arguments the text is not run through String.format, so a literal % stays as is.
        return args.length == 0 ? application.getString(resId) : application.getString(resId, args);
    }

    /** A message for a server status code, or -1 for a request that failed locally. */
    public static String getErrorMessage(int statusCode) {
        switch (statusCode) {
            case -1: return "网络异常，请检查网络";
            case 300: return "服务器繁忙，请稍后再试";
            case 403: return "没有访问权限";
            case 404: return "请求的内容不存在";
            case 1001: return "请求参数错误";
            case 1002: return "手机号格式不正确";
            case 1003: return "验证码错误";
            case 1004: return "验证码已过期，请重新获取";
            case 1005: return "验证码发送过于频繁，请稍后再试";
            case 1029: return "该手机号已注册";
            case 1030: return "该手机号未注册";
            case 1008: return "密码错误";
            case 1009: return "用户不存在";
            case 1010: return "登录已失效，请重新登录";
            case 1011: return "第三方登录失败";
            case 1012: return "该手机号已绑定其他账号";
            case 1013: return "昵称不能为空";
            case 1014: return "头像上传失败";
            case 1015: return "注册失败";
            case 2001: return "视频不存在";
            case 2002: return "视频已下架";
            case 2003: return "已收藏该视频";
            case 2004: return "未收藏该视频";
            case 2005: return "评论内容不能为空";
            case 2006: return "评论发表失败";
            case 2007: return "该视频暂不支持下载";
            case 4001: return "游戏不存在";
            case 4002: return "游戏已下架";
            case 4003: return "已收藏该游戏";
            case 4004: return "未收藏该游戏";
            case 4005: return "评论发表失败";
            case 4006: return "该游戏暂不支持下载";
            case 5001: return "设备不存在";
            case 5002: return "设备设置失败";
            case 6001: return "收藏记录不存在";
            case 6002: return "删除收藏失败";
            case 6003: return "观看记录不存在";
            case 6004: return "删除观看记录失败";
            case 6005: return "栏目不存在";
            case 6006: return "分类不存在";
            case 6007: return "上传的文件为空";
            case 6008: return "服务器内部错误";
            default: return "请求失败（" + statusCode + "）";
        }
    }

    public static User getUser() {
        return user;
    }

    /**
     * Keeps the user across restarts; null logs out. Going from no user to a user is a login,
     * which is announced with ON_LOGIN.
     */
    public static void setUser(User newUser) {
        boolean login = user == null && newUser != null;
        user = newUser;
        SharedPreferences.Editor editor = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (newUser == null) {
            editor.remove(KEY_USER);
        } else {
            editor.putString(KEY_USER, new Gson().toJson(newUser));
        }
        editor.apply();
        if (login) {
            EventManager.ins().sendEvent(EventTag.ON_LOGIN, 0, 0, null);
        }
    }

    /** Refreshes the saved user from the server; nothing to do when nobody is logged in. */
    public static void getUserInfo() {
        if (user == null) {
            return;
        }
        API_User.ins().getUserInfo(user.getUid(), TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean fromCache) {
                if (errcode == ResponseResult.ResultStatus.OK && user != null) {
                    UserInfoResult info = new Gson().fromJson(result, UserInfoResult.class);
                    if (info.getData() != null) {
                        setUser(info.getData());
                    }
                }
                return false;
            }
        });
    }

    public static InitDataResult.InitData getInitData() {
        return initData;
    }

    public static void setInitData(InitDataResult.InitData data) {
        initData = data;
    }

    public static DownloadManager getDownloadManager() {
        return DownloadManager.getInstance();
    }

    public static int getScreenWidth() {
        return application.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getDensity() {
        return application.getResources().getDisplayMetrics().density;
    }

    /** No font asset is named anywhere, so the views get the default typeface. */
    public static Typeface getTypeFace() {
        return Typeface.DEFAULT;
    }
}
