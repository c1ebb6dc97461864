// Stand-in (plain) for the social service: a sign-in listener (action 1 = delete, 2 = get profile).
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public abstract class UMAuthListener {

    public void onStart(SHARE_MEDIA platform) {
    }

    public abstract void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    public abstract void onError(SHARE_MEDIA platform, int action, Throwable t);

    public abstract void onCancel(SHARE_MEDIA platform, int action);
}
