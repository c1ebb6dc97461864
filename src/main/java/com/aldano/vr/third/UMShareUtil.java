/*
 * Builds shares for the Umeng social SDK and sends them to one platform at a time. Each public
 * share method makes a fresh ShareAction for the chosen platform and adds image or video media
 * where there is some. It then hands the action to the private share step, which adds the
 * non-empty title, text and target URL and calls doShare with the activity and listener given to
 * the constructor. The same UMShareAPI instance also answers whether WeChat is installed.
 */
package com.aldano.vr.third;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.aldano.library.log.DLOG;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;

public class UMShareUtil {
    private Activity mContext;

    private UMShareListener shareListener;

    public UMShareUtil(Activity context, UMShareListener UMShareListener) {
        mContext = context;
        this.shareListener = UMShareListener;
        // The UMShareAPI is fetched here and used by share and checkWXInstalled.
        mShareAPI = UMShareAPI.get(context);
    }

    public void shareImage(SHARE_MEDIA target, String title, String content, String imgUrl, String imgWXUrl) {
        ShareAction shareAction = new ShareAction(mContext);
        shareAction.setPlatform(target);
        UMImage image = null;
        if (!TextUtils.isEmpty(imgUrl)) {
            if (imgUrl.contains("http://")) {
            }
            DLOG.d("share_image_url==" + imgUrl);
            // The image is attached only when imgUrl is non-empty; otherwise the action carries no
            // media.
            image = new UMImage(mContext, imgUrl);
            shareAction.withMedia(image);
        }
        // Sina gets an empty target URL, so share skips withTargetUrl; other platforms use
        // imgWXUrl as the link.
        if (target == SHARE_MEDIA.SINA) {
            share(shareAction, title, content, "");
        } else {
            share(shareAction, title, content, imgWXUrl);
        }
    }


    public void shareImage(SHARE_MEDIA target, String title, String content, Bitmap image, String imgWXUrl) {
        DLOG.d("share bitmap");
        ShareAction shareAction = new ShareAction(mContext);
        shareAction.setPlatform(target);
        UMImage umImage = new UMImage(mContext, image);
        shareAction.withMedia(umImage);
        if (target == SHARE_MEDIA.SINA) {
            share(shareAction, title, content, "");
        } else {
            share(shareAction, title, content, imgWXUrl);
        }
    }
    
    
    public void shareVideo(SHARE_MEDIA target, String title,
                           String content, String videoUrl) {
        UMVideo video = new UMVideo(videoUrl);
        ShareAction shareAction = new ShareAction(mContext);
        shareAction.setPlatform(target);
        shareAction.withMedia(video);
        // Videos are shared without a target URL.
        share(shareAction, title, content, "");
    }

    public void shareLink(SHARE_MEDIA target, String title,
                          String content, String targetUrl) {
        ShareAction shareAction = new ShareAction(mContext);
        shareAction.setPlatform(target);
        share(shareAction, title, content, targetUrl);
    }

    /**
     * Empty or null title, content and targetUrl are left off the action rather than set to empty
     * values.
     */
    private void share(ShareAction shareAction, String title, String content, String targetUrl) {
        if (!TextUtils.isEmpty(title)) {
            shareAction.withTitle(title);
        }
        if (!TextUtils.isEmpty(content)) {
            shareAction.withText(content);
        }
        if (!TextUtils.isEmpty(targetUrl)) {
            shareAction.withTargetUrl(targetUrl);
        }
        mShareAPI.doShare(mContext, shareAction, shareListener);
    }

    public boolean checkWXInstalled() {
        return mShareAPI.isInstall(mContext, SHARE_MEDIA.WEIXIN);
    }

    /**
     * Field initializers run before the constructor body, so this null never overwrites the
     * instance set in the constructor.
     */
    private UMShareAPI mShareAPI = null;

}
