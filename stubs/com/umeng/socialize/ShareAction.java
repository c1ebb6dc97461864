// Stand-in (plain) for the social service: what to share and where; UMShareAPI.doShare "sends" it.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;

public class ShareAction {

    SHARE_MEDIA platform;
    private Object media;
    private String title;
    private String text;
    private String targetUrl;

    /**
     * The activity is not kept here; the SDK's own ShareAction holds on to it so it can open the
     * target platform when sharing.
     */
    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(UMVideo video) {
        media = video;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    @Override
    public String toString() {
        return platform + " title=" + title + " text=" + text + " url=" + targetUrl + " media=" + media;
    }
}
