package com.aldano.vr.third;

import android.app.Activity;

import com.aldano.vr.callback.LoginCallBack;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Third-party sign-in through the UMeng service for one activity: fetches the platform's user
 * (uid, name, icon, token) and hands it to the callback as (unionid, name, avatar, token).
 */
public class UMLoginUtil {
    private Activity mContext;
    private UMShareAPI mShareAPI;

    public UMLoginUtil(Activity context) {
        mContext = context;
        mShareAPI = UMShareAPI.get(context);
    }

    public void login(SHARE_MEDIA platform, final LoginCallBack callBack) {
        mShareAPI.getPlatformInfo(mContext, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                callBack.onSuccess(data.get("uid"), data.get("name"), data.get("iconurl"), data.get("accessToken"));
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                callBack.onFailed(t.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                callBack.onFailed("取消登录");
            }
        });
    }

    /**
     * Revokes the stored sign-in of every platform the login screen offers.
     */
    public void deleteAuth() {
        SHARE_MEDIA[] platforms = {SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ};
        for (SHARE_MEDIA platform : platforms) {
            mShareAPI.deleteOauth(mContext, platform, null);
        }
    }
}
