/*
 * Bottom popup with share buttons (Sina, WeChat, WeChat moments, QQ, Qzone) that sends content
 * through UMShareUtil. A caller builds it with a ShareFrom, then calls one share method or
 * setShareInfo, which stores the content and shows the popup. A button click picks the platform.
 * NORMAL boards share the stored content by ShareType; live and on-demand boards first rewrite
 * title, text and image for that platform in initShareInfo. The share listener toasts the outcome
 * and calls dismiss(), which plays a slide-back animation and closes the window when it ends.
 */
package com.aldano.vr.third;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.aldano.library.log.DLOG;
import com.aldano.library.ui.SimpleSpringListener;
import com.aldano.library.ui.Spring;
import com.aldano.library.ui.SpringSystem;
import com.aldano.library.util.PhoneUtil;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.util.BitmapLoader;
import com.aldano.vr.util.DMG;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class CustomShareBoard extends PopupWindow implements View.OnClickListener {


    /**
     * Chooses the branch in onClick. NORMAL shares the stored fields as given; any other value
     * sends an image share built by initShareInfo from the setShareInfo data.
     */
    public enum ShareFrom{
        NORMAL, // 应用直接调用的分享
        LIVING, // 在直播中分享，必须传入主播名称什么的
        DOMAND, // 点播中分享
    }

    /**
     * Read only on the NORMAL path, where it selects which UMShareUtil call is made.
     */
    public enum ShareType{
        IMAGE, // 图像分享
        VIDEO, // 视频分享
        LINK, // 文章链接分享
    }

    private Activity activity;
    private ImageButton ib_sina, ib_wx, ib_wx_circle;
    private RelativeLayout rl_qq, rl_qzone;

    private ShareType shareType;
    /**
     * title, desc and imageUrl are shared state. onClick may fill desc from descSina or descWX,
     * and initShareInfo overwrites all three before each non-NORMAL share.
     */
    private String title, desc, imageUrl,
            videoUrl, targetUrl,descWX,descSina,
            bigImageUrl,smallImageUrl;
    private long online_count = 0;
    private int view_count = 0;
    private String anchor_name = "";
    private boolean isAnchor = false;

    /**
     * Pixel sizes set in initView. The spring listener uses them to fan the buttons out.
     */
    private int itemWidth = 0, itemHeight = 0, btn_size = 0;
    private UMShareUtil shareUtil;
    private ShareFrom shareFrom;

    /**
     * shareBitmap is the image actually sent when non-null. The big and small bitmaps start null
     * and are filled asynchronously by setShareInfo.
     */
    private Bitmap shareBitmap = null,shareBigBitmap=null,shareSmallBitmap=null;


    /**
     * shareListener is a field initializer, so it already exists when this constructor body passes
     * it to UMShareUtil.
     */
    public CustomShareBoard(Activity activity, ShareFrom shareFrom) {
        super(activity);
        this.activity = activity;
        this.shareFrom = shareFrom;
        shareUtil = new UMShareUtil(activity, shareListener);
        initView(activity);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_board, null);

        rl_qq = (RelativeLayout) view.findViewById(R.id.rl_qq);
        rl_qzone = (RelativeLayout) view.findViewById(R.id.rl_qzone);
        ib_sina = (ImageButton) view.findViewById(R.id.sina);
        ib_wx = (ImageButton) view.findViewById(R.id.wechat);
        ib_wx_circle = (ImageButton) view.findViewById(R.id.wechat_circle);
        ib_wx.setOnClickListener(this);
        ib_wx_circle.setOnClickListener(this);
        view.findViewById(R.id.qq).setOnClickListener(this);
        view.findViewById(R.id.qzone).setOnClickListener(this);
        ib_sina.setOnClickListener(this);

        this.setContentView(view);
        this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // A non-null background plus focusable lets touches outside the popup or the back key
        // close it. That close goes through the overridden dismiss() and so animates.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchable(true);

        // Example: on a 1080 px wide screen each item is 360 px wide. These values must be set
        // before the spring's first update reads them.
        itemWidth = RT.getScreenWidth() / 3;
        itemHeight = PhoneUtil.dipToPixel(150, activity);
        btn_size = PhoneUtil.dipToPixel(45, activity);

        // The spring starts while the popup is still being built, before any show call.
        startAnimation();
    }

    /**
     * Every close path animates first, including the share callbacks. closePopup() is the direct
     * close.
     */
    @Override
    public void dismiss() {
        dismissAnimation(); // 退出动画，结束后关闭弹窗
    }

    @Override
    public void onClick(View view) {
        // A view id matching no case falls through with WeChat as the platform.
        SHARE_MEDIA share_media = SHARE_MEDIA.WEIXIN;
        switch (view.getId()) {
            case R.id.sina:
                share_media = SHARE_MEDIA.SINA;
                break;
            case R.id.wechat:
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case R.id.wechat_circle:
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case R.id.qq:
                share_media = SHARE_MEDIA.QQ;
                break;
            case R.id.qzone:
                share_media = SHARE_MEDIA.QZONE;
                break;
            default:
                break;
        }
        // Only a toast is shown here; the share calls below still run.
        if((share_media==SHARE_MEDIA.WEIXIN||share_media==SHARE_MEDIA.WEIXIN_CIRCLE)&&!shareUtil.checkWXInstalled()){
            DMG.showToast(RT.getString(R.string.uninstallWx));
        }
        if(shareFrom== ShareFrom.NORMAL){
            // Because the chosen text is written back into desc, later clicks on this board see a
            // non-empty desc and keep it. For example, a first Sina click fixes descSina for a
            // following WeChat click.
            if(share_media==SHARE_MEDIA.SINA&&TextUtils.isEmpty(desc)&&!TextUtils.isEmpty(descSina)){
                desc=descSina;
            }else if(TextUtils.isEmpty(desc)){
                desc=descWX;
            }
            // An image share prefers the in-memory bitmap (from shareImageWithBitmap) and falls
            // back to the image URL.
            if(shareType==ShareType.IMAGE){
                if(shareBitmap==null){
                    shareUtil.shareImage(share_media, title, desc, imageUrl, targetUrl);
                }else{
                    shareUtil.shareImage(share_media, title, desc, shareBitmap, targetUrl);
                }
            }else if(shareType==ShareType.VIDEO){
                shareUtil.shareVideo(share_media, title, desc, videoUrl);
            }else if(shareType==ShareType.LINK){
                shareUtil.shareLink(share_media, title, desc, targetUrl);
            }
        }else {
            // initShareInfo must run first so that title, desc, imageUrl and shareBitmap match the
            // chosen platform.
            initShareInfo(share_media);
            DLOG.d("title=="+title);
            DLOG.d("desc=="+desc);
            DLOG.d("imageUrl=="+imageUrl);
            DLOG.d("targetUrl=="+targetUrl);
            // If the async bitmap load has not finished, shareBitmap is null and the share goes
            // out by URL.
            if(shareBitmap==null){
                shareUtil.shareImage(share_media, title, desc, imageUrl, targetUrl);
            }else{
                shareUtil.shareImage(share_media, title, desc, shareBitmap, targetUrl);
            }
        }
    }

    public void shareImage(String title, String desc, String imageUrl, String targetUrl) {
        shareType = ShareType.IMAGE;

        this.title = title;
        this.desc = desc;
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;

        showPopup();
    }



    /**
     * Sets descSina and descWX instead of desc. onClick uses them only while desc is empty, so
     * text left over from an earlier call on this board takes precedence.
     */
    public void shareImageWithBitmap(String title,String descSina,String descWX, Bitmap bitmap, String targetUrl){
        shareType=ShareType.IMAGE;
        this.title=title;
        this.descSina=descSina;
        this.descWX=descWX;
        this.shareBitmap=bitmap;
        this.targetUrl=targetUrl;
        showPopup();
    }

    public void shareVideo(String title, String desc, String videoUrl) {
        shareType = ShareType.VIDEO;

        this.title = title;
        this.desc = desc;
        this.videoUrl = videoUrl;

        showPopup();
    }

    public void shareLink(String title, String desc, String targetUrl) {
        shareType = ShareType.LINK;

        this.title = title;
        this.desc = desc;
        this.targetUrl = targetUrl;

        showPopup();
    }

    /** 设置直播等分享必要数据 */
    public void setShareInfo(boolean isAnchor, String anchor_name, long online_count, int view_count,String smallImageUrl,String bigImageUrl, String targetUrl) {
        this.isAnchor = isAnchor;
        this.anchor_name = anchor_name;
        this.online_count = online_count;
        this.view_count = view_count;

        this.imageUrl = bigImageUrl;
        this.smallImageUrl=smallImageUrl;
        this.bigImageUrl=bigImageUrl;
        this.targetUrl = targetUrl;
        // The completion callbacks only store the bitmaps. A click before they arrive shares by
        // URL instead.
        BitmapLoader.ins().loadBitmap(bigImageUrl, R.mipmap.ic_launcher,new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                shareBigBitmap=loadedImage;
            }
        });
        BitmapLoader.ins().loadBitmap(smallImageUrl, R.mipmap.ic_launcher,new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                shareSmallBitmap=loadedImage;
            }
        });
        showPopup();
    }

    /**
     * Shown anchored to the bottom of the activity's decor view, so the activity window must
     * already exist.
     */
    private void showPopup() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
    public interface OnShareSuccessListener{
        void onSuccess();
    }

    private OnShareSuccessListener successListener;

    public void setOnShareSuccessListener(OnShareSuccessListener successListener){
        this.successListener=successListener;
    }

    /**
     * Each outcome (success, error, cancel) shows a toast and calls dismiss(), so the board closes
     * with its animation after any share attempt. Only success notifies successListener.
     */
    UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            if(successListener!=null){
                successListener.onSuccess();
            }
            DMG.showToast(RT.getString(R.string.share_success));
            dismiss();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            DMG.showToast(RT.getString(R.string.share_failed));
            dismiss();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            DMG.showToast(RT.getString(R.string.share_cancel));
            dismiss();
        }
    };

    /**
     * Sina, QQ and Qzone get the big image; WeChat and moments get the small one. Title and text
     * come from string resources formatted with the anchor name, online_count, view_count or the
     * target URL. The anchor and viewer variants are chosen by isAnchor.
     */
    private void initShareInfo(SHARE_MEDIA sh) {
        switch (sh) {
            case SINA:
                imageUrl = bigImageUrl;
                shareBitmap=shareBigBitmap;
                if (shareFrom == ShareFrom.LIVING) {
                    if (isAnchor) {
                        desc = activity.getResources().getString(R.string.share_living_anchor_sina, targetUrl);
                    } else {
                        desc = activity.getResources().getString(R.string.share_living_user_sina, online_count, anchor_name, targetUrl);
                    }
                } else if (shareFrom == ShareFrom.DOMAND) {
                    desc = activity.getResources().getString(R.string.share_domand_user_sina, anchor_name, targetUrl);
                }
                break;
            case QZONE:
                imageUrl = bigImageUrl;
                shareBitmap=shareBigBitmap;
                if (shareFrom == ShareFrom.LIVING) {
                    // For the anchor on QQ and Qzone, title and desc are not rewritten and keep
                    // whatever values they already had.
                    if(!isAnchor) {
                        title = activity.getString(R.string.share_living_user_qzone_title, anchor_name);
                        desc = activity.getString(R.string.share_living_user_qzone_desc, anchor_name, online_count);
                    }
                } else if (shareFrom == ShareFrom.DOMAND) {
                    title = activity.getString(R.string.share_domand_user_qzone_title, anchor_name);
                    desc = activity.getString(R.string.share_domand_user_qzone_desc, anchor_name, view_count);
                }
                break;
            case QQ:
                imageUrl = bigImageUrl;
                shareBitmap=shareBigBitmap;
                if (shareFrom == ShareFrom.LIVING) {
                    if(!isAnchor) {
                        title = activity.getString(R.string.share_living_user_qq_title, anchor_name);
                        desc = activity.getString(R.string.share_living_user_qq_desc, anchor_name, online_count);
                    }
                } else if (shareFrom == ShareFrom.DOMAND) {
                    title = activity.getString(R.string.share_domand_user_qq_title, anchor_name);
                    desc = activity.getString(R.string.share_domand_user_qq_desc, anchor_name, anchor_name);
                }
                break;
            case WEIXIN:
                imageUrl = smallImageUrl;
                shareBitmap=shareSmallBitmap;
                if (shareFrom == ShareFrom.LIVING) {
                    if (isAnchor) {
                        title = activity.getResources().getString(R.string.share_living_anchor_wx_title);
                        desc = activity.getResources().getString(R.string.share_living_anchor_wx_desc, online_count);

                    } else {
                        title = activity.getResources().getString(R.string.share_living_user_wx_title, anchor_name);
                        desc = activity.getResources().getString(R.string.share_living_user_wx_desc, anchor_name, online_count);
                    }
                } else if (shareFrom == ShareFrom.DOMAND) {
                    title = activity.getString(R.string.share_domand_user_wx_title, anchor_name);
                    desc = activity.getString(R.string.share_domand_user_wx_desc, anchor_name, anchor_name);
                }

                break;
            case WEIXIN_CIRCLE:
                imageUrl = smallImageUrl;
                shareBitmap=shareSmallBitmap;
                if (shareFrom == ShareFrom.LIVING) {
                    if (isAnchor) {
                        desc = activity.getResources().getString(R.string.share_living_anchor_wx_circle, online_count);
                    } else {
                        desc = activity.getResources().getString(R.string.share_living_user_wx_circle, anchor_name, online_count);
                    }
                } else if (shareFrom == ShareFrom.DOMAND) {
                    desc = activity.getString(R.string.share_domand_user_wx_circle, anchor_name, view_count);
                }
                // Moments sets the title to the same text as desc, whichever branch produced it.
                title = desc;
                break;
            default:
                break;
        }
    }

    /**
     * The spring moves from 0 toward 0.5. Doubling the value makes the final factor 1, at which
     * point each button has moved its full offset.
     */
    private void startAnimation() {
        SpringSystem mSpringSystem = SpringSystem.create();
        Spring mSpring = mSpringSystem.createSpring();

        mSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                super.onSpringUpdate(spring);
                // You can observe the updates in the spring
                // state by asking its current value in onSpringUpdate.
                double value = spring.getCurrentValue();
                // Example: with itemWidth 360, itemHeight 450 and btn_size 135, integer division
                // gives Sina an X of (180 − 67) × −1 = −113 and a Y of (225 + 67) × −1 = −292.
                // wechat_circle gets +113 on X.
                value *= 2;
                ib_sina.setTranslationX((float) ((itemWidth / 2 - btn_size / 2) * -value));
                ib_sina.setTranslationY((float) ((itemHeight / 2 + btn_size / 2) * -value));
                ib_wx.setTranslationY((float) ((itemHeight / 2 + btn_size / 2) * -value));
                ib_wx_circle.setTranslationX((float) ((itemWidth / 2 - btn_size / 2) * value));
                ib_wx_circle.setTranslationY((float) ((itemHeight / 2 + btn_size / 2) * -value));
            }
        });
        mSpring.setEndValue(0.5);
    }

    private void dismissAnimation() {
        // The two calls on one view run together, bringing each offset from startAnimation back to
        // 0 over 200 ms.
        ib_sina.animate().translationX(0).setDuration(200);
        ib_sina.animate().translationY(0).setDuration(200);
        ib_wx.animate().translationY(0).setDuration(200);
        ib_wx_circle.animate().translationX(0).setDuration(200);
        // Only this animation has a listener. Its end closes the window, so the popup stays open
        // until the buttons have slid back.
        ib_wx_circle.animate().translationY(0).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                closePopup();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Closes the window at once through PopupWindow.dismiss, skipping the overridden animated
     * dismiss().
     */
    public void closePopup(){
        super.dismiss();
    }
}
