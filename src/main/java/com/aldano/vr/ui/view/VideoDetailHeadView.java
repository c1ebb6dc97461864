/*
 * Renders the header of a video detail page and turns taps on it into playback, collect, comment,
 * download and related-list actions. Views are bound once in onFinishInflate. showVideoInfo then
 * stores the VideoInfoResult that the click handler and the server callbacks read and change. The
 * vid field, set from outside through setVid, is what the play, download, collect and
 * cancel-collect requests send, separately from the vid inside the stored data. Server callbacks
 * update the stored counts and flags in place and redraw the matching labels, while the isDownload
 * flag gates repeated download requests.
 */
package com.aldano.vr.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.listener.DownloadListener;
import com.aldano.library.log.DLOG;
import com.aldano.library.net.StringResponseCallback;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.util.NetUtils;
import com.aldano.library.util.TimeUtil;
import com.aldano.library.widget.roundimg.RoundedImageView;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.businessutil.ViewGT;
import com.aldano.vr.constant.AppKey;
import com.aldano.vr.constant.EventTag;
import com.aldano.vr.server.api.API_Video;
import com.aldano.vr.server.entry.BannerResult;
import com.aldano.vr.server.entry.ResponseResult;
import com.aldano.vr.server.entry.VideoInfoResult;
import com.aldano.vr.ui.activity.LoginActivity;
import com.aldano.vr.util.BitmapLoader;
import com.aldano.vr.util.DMG;
import com.aldano.vr.util.DownloadResponseCallback;
import com.aldano.vr.util.DownloadUtil;

import java.util.List;

/**
 * 视频页头部布局
 */

public class VideoDetailHeadView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "VideoDetailHeadView";
    /**
     * Kept from the constructor; onClick passes it to ViewGT.gotoVideoListActivity.
     */
    private Context context;
    // 上下文
    private View rlVideoPicContainer;
    private ImageView ivVideoPic;
    // 视频封面
    private TextView tvVideoDisplay, tvVideoTitle;
    // 视频分辨率、视频标题
    private TextView tvVideoDescribe, tvVideoDescribeTwo;
    // 视频标签、播放时长、文件大小
    private TextView tvVideoDetail;
    // 视频简介
    private TextView tvVideoDownload;
    // 视频下载
    private BannerView bvRelatedVideo;
    // 相关视频
    private TextView tvLike, tvShare, tvComment, tvDownload;
    private RelativeLayout rlCommentContainer;
    // 视频下面的数据显示
    private RoundedImageView rivAvatar;
    // 用户头像
    private TextView tvMoreVideo;
    /**
     * Both come from setTypeId and setVid, not from the loaded data. vid is sent with every play,
     * download, collect and cancel-collect request, and both go to the related-list screen.
     */
    private int typeId, vid;
    // 拿到相关视频的typeId
    private boolean isDownload;

    public VideoDetailHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Poster URL last passed to showVideoPic. showVideoInfo compares against it so that a poster
     * already loaded there is not fetched a second time.
     */
    private String picUrl;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds every child once after inflation. Only the picture container, the comment text and
        // container, the header download label and the more-videos label get click listeners here.
        // tvLike and tvDownload get theirs in showVideoInfo, so they stay inert until data is
        // shown.
        rlVideoPicContainer = findViewById(R.id.rlVideoPicContainer);
        rlVideoPicContainer.setOnClickListener(this);
        ivVideoPic = (ImageView) findViewById(R.id.ivVideoPic);
        tvVideoDisplay = (TextView) findViewById(R.id.tvVideoDisplay);
        tvVideoTitle = (TextView) findViewById(R.id.tvVideoTitle);
        tvVideoDownload = (TextView) findViewById(R.id.tvVideoDownload);
        tvVideoDescribe = (TextView) findViewById(R.id.tvVideoDescribe);
        tvVideoDescribeTwo = (TextView) findViewById(R.id.tvVideoDescribeTwo);
        tvVideoDetail = (TextView) findViewById(R.id.tvVideoDetail);
        tvLike = (TextView) findViewById(R.id.tvLike);
        tvShare = (TextView) findViewById(R.id.tvShare);
        tvComment = (TextView) findViewById(R.id.tvComment);
        tvComment.setOnClickListener(this);
        tvDownload = (TextView) findViewById(R.id.tvDownload);
        bvRelatedVideo = (BannerView) findViewById(R.id.bvRelatedVideo);
        // Sets the banner up as a related-video strip holding video banners, before
        // showRelatedVideo gives it any data.
        bvRelatedVideo.setBannerSign(BannerView.TYPE_RELATIVE);
        bvRelatedVideo.setBannerType(AppKey.TYPE_BANNER_VIDEO);
        tvVideoDownload.setOnClickListener(this);
        tvMoreVideo = (TextView) findViewById(R.id.tvMoreVideo);
        tvMoreVideo.setOnClickListener(this);
        rlCommentContainer = (RelativeLayout) findViewById(R.id.rlCommentContainer);
        rlCommentContainer.setOnClickListener(this);
        rivAvatar = (RoundedImageView) findViewById(R.id.rivAvatar);
    }

    private VideoInfoResult videoInfoResult;
    /**
     * Listener handed to DownloadUtil with each new download. Progress is ignored and completion
     * is only logged; an error shows its message as a toast when one is given.
     */
    DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onProgress(DownloadInfo downloadInfo) {
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            DLOG.e("http", "onFinish");
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            if (errorMsg != null) {
                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A network type of 0 is treated as offline: a toast is shown and the tap is dropped
        // before any case runs.
        if (NetUtils.getNetWorkType(getContext()) == 0) {
            DMG.showToast("暂无网络，请稍后再试");
            return;
        }
        switch (id) {
            case R.id.rlVideoPicContainer:
                // Playback needs a stored result with a non-empty stream URL. The title falls back
                // from title to subtitle to an empty string.
                if (videoInfoResult != null && !TextUtils.isEmpty(videoInfoResult.getData().getStnUrl())) {
                    String title = "";
                    if (!TextUtils.isEmpty(videoInfoResult.getData().getTitle())) {
                        title = videoInfoResult.getData().getTitle();
                    } else if (!TextUtils.isEmpty(videoInfoResult.getData().getSubtitle())) {
                        title = videoInfoResult.getData().getSubtitle();
                    }
                    ViewGT.gotoVrPlayerActivity(getContext(), videoInfoResult.getData().getStnUrl(), videoInfoResult.getData().getVid(), false, title);
                    // Reports the play to the server after the player is started. The request uses
                    // the vid field, and a failure only shows a toast.
                    PlayVideoApi();
                }
                break;
            case R.id.tvLike:
                if (RT.getUser() == null) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    // The isCollect flag picks the request: 0 means not yet collected, so a
                    // collect is sent, and any other value sends a cancel. The flag itself changes
                    // only in the request callbacks.
                    if (videoInfoResult.getData().getIsCollect() == 0) {
                        CollectApi();
                    } else {
                        CancelCollectApi();
                    }
                }
                break;
            case R.id.tvMoreVideo:
                // Opens the full list for the vid and typeId set from outside, using the context
                // kept at construction.
                ViewGT.gotoVideoListActivity(context, getVid(), getTypeId());
                break;
            case R.id.tvComment:
            case R.id.rlCommentContainer:
                if (RT.getUser() == null) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    // The event is sent with no arguments. Nothing is opened here.
                    EventManager.ins().sendEvent(EventTag.ON_VIDEO_PUBLISH_COMMENT, 0, 0, null);
                }
                break;
            case R.id.tvVideoDownload:
            case R.id.tvDownload:
                // Download requires a signed-in user. Without one, the login screen opens and
                // nothing else happens.
                if (RT.getUser() == null) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    return;
                }
                // isDownload is true once a download task exists for this video. It is set either
                // from the download manager in showVideoInfo or by a successful add below, so
                // further taps are ignored until updateDownloadState clears it.
                if (isDownload){
                    return;
                }
                if (videoInfoResult != null) {
                    // DownloadUtil adds the task from the stored result. Its callback reports
                    // whether the task was added, while downloadListener reports on the transfer
                    // itself.
                    DownloadUtil.downloadResource(videoInfoResult, downloadListener, new DownloadResponseCallback() {
                        @Override
                        public void onSuccess() {
                            // Marks the video as downloaded, greys the label, reports the download
                            // to the server and bumps the local count without waiting for the
                            // server reply. For example, 3 becomes 4 and tvDownload shows 4.
                            isDownload = true;
                            tvVideoDownload.setTextColor(getResources().getColor(R.color.text_black_40));
                            tvVideoDownload.setText(RT.getString(R.string.downloadComplete));
                            DMG.showBottomToast(RT.getString(R.string.download_add_success));
                            DownloadVideoApi();
                            videoInfoResult.getData().setDownloadNum(videoInfoResult.getData().getDownloadNum() + 1);
                            tvDownload.setText(String.valueOf(videoInfoResult.getData().getDownloadNum()));
                        }

                        @Override
                        public void onFailed(String info) {
                            DMG.showToast(RT.getString(R.string.download_add_error));
                        }
                    });
                }
                break;
        }
    }

    /**
     * 更新显示下载状态
     */
    public void updateDownloadState() {
        // Restores the header label to its active colour and download text and clears isDownload,
        // so the next tap on either download button can add the task again.
        tvVideoDownload.setTextColor(getResources().getColor(R.color.text_black_80));
        tvVideoDownload.setText(RT.getString(R.string.download));
        isDownload = false;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public void showVideoInfo(VideoInfoResult videoInfo) {
        // Ignores a null result or one with null data, leaving the previous content and the stored
        // result untouched.
        if (videoInfo != null && videoInfo.getData() != null) {
            this.videoInfoResult = videoInfo;
            if (!TextUtils.isEmpty(videoInfo.getData().getIcon())) {
                // The icon value gets a P suffix, so 1080 is shown as 1080P. When the value is
                // empty, the old text stays.
                tvVideoDisplay.setText(videoInfo.getData().getIcon() + "P");
            }
            if (!TextUtils.isEmpty(videoInfo.getData().getTitle())) {
                tvVideoTitle.setText(videoInfo.getData().getTitle());
            } else if (!TextUtils.isEmpty(videoInfo.getData().getSubtitle())) {
                tvVideoTitle.setText(videoInfo.getData().getSubtitle());
            }
            if (videoInfo.getData().getIsCollect() == 1) {

            }
            if (!TextUtils.isEmpty(videoInfo.getData().getDownloadUrl())) {
                // A download-manager entry for this URL means a task already exists, and the label
                // and isDownload are set to match. When the URL is empty, neither is touched.
                DownloadInfo downloadInfo = RT.getDownloadManager().getDownloadInfo(videoInfo.getData().getDownloadUrl());
                if (downloadInfo == null){
                    isDownload = false;
                    tvVideoDownload.setTextColor(getResources().getColor(R.color.text_black_80));
                    tvVideoDownload.setText(RT.getString(R.string.download_no));
                }else {
                    isDownload = true;
                    tvVideoDownload.setTextColor(getResources().getColor(R.color.text_black_40));
                    tvVideoDownload.setText(RT.getString(R.string.download_yes));
                }
            }

            if (!TextUtils.isEmpty(videoInfo.getData().getDescription())) {
                tvVideoDetail.setText(videoInfo.getData().getDescription());
            }
            // Duration is multiplied by 1000L, so the stored value is taken as seconds and the
            // product is a long. For example, 90 becomes 90000 before TimeUtil.formatTime2 formats
            // it. Size is appended as given with an MB suffix.
            tvVideoDescribe.setText("#" + videoInfo.getData().getTags() + " / " + TimeUtil.formatTime2(videoInfo.getData().getDuration() * 1000L) + " / " + videoInfo.getData().getSize() + "MB");
            tvVideoDescribeTwo.setVisibility(VISIBLE);
            // Four cases: with years Y and star S the text is Y年 / S, only S gives S, only Y gives
            // Y年, and with neither the line is hidden. Visibility is reset to VISIBLE first, so a
            // line hidden by an earlier call can reappear.
            if (!TextUtils.isEmpty(videoInfo.getData().getYears()) && !TextUtils.isEmpty(videoInfo.getData().getStar())) {
                tvVideoDescribeTwo.setText(videoInfo.getData().getYears() + "年 / " + videoInfo.getData().getStar());
            } else if (TextUtils.isEmpty(videoInfo.getData().getYears()) && !TextUtils.isEmpty(videoInfo.getData().getStar())) {
                tvVideoDescribeTwo.setText(videoInfo.getData().getStar());
            } else if (!TextUtils.isEmpty(videoInfo.getData().getYears()) && TextUtils.isEmpty(videoInfo.getData().getStar())) {
                tvVideoDescribeTwo.setText(videoInfo.getData().getYears() + "年 ");
            } else {
                tvVideoDescribeTwo.setVisibility(GONE);
            }
            // Each counter below shows its number when above zero and falls back to its label text
            // at zero or below.
            if (videoInfo.getData().getCollectNum() > 0) {
                tvLike.setText(String.valueOf(videoInfo.getData().getCollectNum()));
            } else {
                tvLike.setText("收藏");
            }

            if (videoInfo.getData().getShareNum() > 0) {
                tvShare.setText(String.valueOf(videoInfo.getData().getShareNum()));
            } else {
                tvShare.setText("分享");
                tvShare.setOnClickListener(this);
            }

            if (videoInfo.getData().getCommentNum() > 0) {
                tvComment.setText(String.valueOf(videoInfo.getData().getCommentNum()));
            } else {
                tvComment.setText("评论");
            }

            if (videoInfo.getData().getDownloadNum() > 0) {
                tvDownload.setText(String.valueOf(videoInfo.getData().getDownloadNum()));
            } else {
                tvDownload.setText("下载");
            }
            tvDownload.setOnClickListener(this);

            // The avatar is the signed-in user's thumbnail, not the uploader's. With no user or no
            // thumbnail, the current image stays.
            if (RT.getUser() != null && !TextUtils.isEmpty(RT.getUser().getHeadpicthumb())) {
                BitmapLoader.ins().loadImage(RT.getUser().getHeadpicthumb(), R.drawable.ic_def_avatar, rivAvatar);
            }

            // Loads the poster only when showVideoPic has set no URL or a different one.
            // uploadStatus goes to the loader along with the image.
            if (TextUtils.isEmpty(picUrl) || !TextUtils.equals(videoInfo.getData().getVideoPoster(), picUrl)) {
                BitmapLoader.ins().loadImage(videoInfo.getData().getVideoPoster(), R.drawable.ic_def_video_cover, ivVideoPic, videoInfo.getData().getUploadStatus());
            }
            // Runs after videoInfoResult is stored, so the collect icon matches the new flag.
            initCollectIcon();
            tvLike.setOnClickListener(this);
        }
    }

    /**
     * Reloads the avatar from the current user. It does nothing when there is no user or no
     * thumbnail.
     */
    public void updateUserAvatar() {
        if (RT.getUser() != null && !TextUtils.isEmpty(RT.getUser().getHeadpicthumb())) {
            BitmapLoader.ins().loadImage(RT.getUser().getHeadpicthumb(), R.drawable.ic_def_avatar, rivAvatar);
        }
    }

    public void showVideoPic(String picUrl, int uploadStatus) {
        // Stores the URL even when it is empty, which makes the next showVideoInfo load the data's
        // poster. A non-empty URL is loaded at once.
        this.picUrl = picUrl;
        if (!TextUtils.isEmpty(picUrl)) {
            BitmapLoader.ins().loadImage(picUrl, R.drawable.ic_def_video_cover, ivVideoPic, uploadStatus);
        }
    }

    private void initCollectIcon() {
        if (videoInfoResult != null) {
            // 0 shows the uncollected drawable on the left of tvLike, and any other value shows
            // the collected one. Does nothing before a result is stored.
            if (videoInfoResult.getData().getIsCollect() == 0) {
                tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_uncollect, 0, 0, 0);
            } else {
                tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_collect, 0, 0, 0);
            }
        }
    }

    private void DownloadVideoApi() {
        // Tells the server that vid was downloaded. Only a non-OK code has an effect: a toast with
        // the mapped error message.
        API_Video.ins().downloadVideo(vid, TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String data, int errCode, String errMsg, int id, boolean formCache) {
                if (ResponseResult.ResultStatus.OK != errCode) {
                    DMG.showToast(RT.getErrorMessage(errCode));
                }
                return false;
            }
        });
    }

    private void PlayVideoApi() {
        // Reports a play of vid to the server. As in DownloadVideoApi, only a non-OK code does
        // anything, showing a toast with the mapped error message.
        API_Video.ins().playVideo(vid, TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String data, int errCode, String errMsg, int id, boolean formCache) {
                if (ResponseResult.ResultStatus.OK != errCode) {
                    DMG.showToast(RT.getErrorMessage(errCode));
                }
                return false;
            }
        });
    }

    private void CollectApi() {
        // Reads the uid here, so a signed-in user is needed; onClick checks that first. On success
        // the stored flag is set to 1, the icon is redrawn and a positive count is raised, for
        // example 5 becomes 6 and tvLike shows 6.
        API_Video.ins().collectVideo(vid, RT.getUser().getUid(), TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String data, int errCode, String errMsg, int id, boolean formCache) {
                if (ResponseResult.ResultStatus.OK != errCode) {
                    DMG.showToast(RT.getErrorMessage(errCode));
                } else {
                    videoInfoResult.getData().setIsCollect(1);
                    initCollectIcon();
                    DMG.showToast("收藏成功");
                    if (videoInfoResult.getData().getCollectNum() > 0) {
                        videoInfoResult.getData().setCollectNum(videoInfoResult.getData().getCollectNum() + 1);
                        tvLike.setText(String.valueOf(videoInfoResult.getData().getCollectNum()));
                    } else {
                        tvLike.setText("1");
                    }

                }
                return false;
            }
        });
    }

    /**
     * 更新评论数
     */
    public void updateCommentNumber() {
        // Adds one to the stored comment count and shows it, so 0 becomes 1. A result must already
        // have been stored by showVideoInfo.
        videoInfoResult.getData().setCommentNum(videoInfoResult.getData().getCommentNum() + 1);
        if (videoInfoResult.getData().getCommentNum() > 0) {
            tvComment.setText(String.valueOf(videoInfoResult.getData().getCommentNum()));
        }
    }

    private void CancelCollectApi() {
        // On success the flag goes to 0 and the count drops by one. For example, 1 becomes 0 and
        // tvLike returns to its label text, while 6 becomes 5 and shows 5.
        API_Video.ins().cancelCollect(vid, RT.getUser().getUid(), TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String data, int errCode, String errMsg, int id, boolean formCache) {
                if (ResponseResult.ResultStatus.OK != errCode) {
                    DMG.showToast(RT.getErrorMessage(errCode));
                } else {
                    videoInfoResult.getData().setIsCollect(0);
                    initCollectIcon();
                    DMG.showToast("取消收藏");
                    videoInfoResult.getData().setCollectNum((videoInfoResult.getData().getCollectNum() - 1));
                    if (videoInfoResult.getData().getCollectNum() > 0) {
                        tvLike.setText(String.valueOf(videoInfoResult.getData().getCollectNum()));
                    } else {
                        tvLike.setText("收藏");
                    }
                }
                return false;
            }
        });
    }

    /**
     * 显示相关视频列表
     */
    public void showRelatedVideo(BannerResult result) {
        // A null or empty list hides the divider, heading, container and more-videos label
        // together.
        List<BannerResult.Banner> banners = result.getData().getList();
        if (banners == null || banners.size() == 0) {
            findViewById(R.id.vLine3).setVisibility(GONE);
            findViewById(R.id.tvRelatedVideo).setVisibility(GONE);
            findViewById(R.id.llRelatedVideoContainer).setVisibility(GONE);
            findViewById(R.id.tvMoreVideo).setVisibility(GONE);
            return;
        } else {
            findViewById(R.id.vLine3).setVisibility(VISIBLE);
            findViewById(R.id.tvRelatedVideo).setVisibility(VISIBLE);
            findViewById(R.id.llRelatedVideoContainer).setVisibility(VISIBLE);
            // When there is no next page, the more-videos label and the divider vLine3 are both
            // hidden even though the list is shown.
            if (result.getData().isNextPageStatus()) {
                findViewById(R.id.tvMoreVideo).setVisibility(VISIBLE);
            } else {
                findViewById(R.id.tvMoreVideo).setVisibility(GONE);
                findViewById(R.id.vLine3).setVisibility(GONE);
            }
            bvRelatedVideo.setData(banners);
        }
    }
}
