/*
 * Shows the header of a game detail screen: onFinishInflate binds the child views and sets up a
 * horizontal related-games list, and showGameInfo fills the banner images, title, description,
 * counters and icon from a GameInfoResult. showGameInfo keeps that result in gameInfoResult, which
 * the click handler and the collect, cancel and download callbacks then read and update in place,
 * so it must run before those clicks or updateCommentNumber. Every click is first checked for a
 * network connection, then routed by view id to login, the collect toggle, a download confirmation
 * dialog, a comment event or the game list screen. The caller supplies cid and typeId through the
 * setters, and showRelatedGame adds the related games.
 */
package com.aldano.vr.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.animation.ZoomExit.ZoomInExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.aldano.library.net.StringResponseCallback;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.util.NetUtils;
import com.aldano.library.widget.horizontal.MFHorizontalScrollView;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.recycle.VerticalDividerItemDecoration;
import com.aldano.library.widget.roundimg.RoundedImageView;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.businessutil.ViewGT;
import com.aldano.vr.constant.EventTag;
import com.aldano.vr.server.api.API_Game;
import com.aldano.vr.server.entry.GameInfoResult;
import com.aldano.vr.server.entry.GameListResult;
import com.aldano.vr.server.entry.ResponseResult;
import com.aldano.vr.ui.activity.LoginActivity;
import com.aldano.vr.ui.adapter.GamePicAdapter;
import com.aldano.vr.ui.adapter.RelatedGameAdapter;
import com.aldano.vr.util.BitmapLoader;
import com.aldano.vr.util.DMG;
import com.aldano.vr.util.UriUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏详情 headView
 */
public class GameDetailHeadView extends RelativeLayout implements View.OnClickListener {

    /**
     * Passed as the request tag with every API_Game call made here.
     */
    private static final String TAG = "GameDetailHeadView";
    private RoundedImageView rivAvatar;
    private GamePicImageView gpicGamePic;
    private RecyclerView rvGamePic;
    private RecyclerView rvRelated;
    private ImageView ivGameIcon;
    private TextView tvGameTitle, tvGameDescribe, tvGameDescribeTwo, tvGameDetail, tvLike, tvShare, tvComment, tvDownload;
    /**
     * Backing list for gamePicAdapter, made anew on each showGameInfo call; its contents arrive
     * through updateData, not by adding to this list.
     */
    private List<GameInfoResult.ImageUrl> gamePicData;
    private GamePicAdapter gamePicAdapter;
    /**
     * Kept as a field so the dialog's button listeners can dismiss the same instance that was
     * shown.
     */
    private NormalDialog dialog1;
    /**
     * Shared with relatedGameAdapter; the item click listener looks up the tapped game here by
     * adapter position, and showRelatedGame appends to it.
     */
    private List<GameListResult.Item.Game> relatedGameData;
    private RelatedGameAdapter relatedGameAdapter;
    private TextView tvGameDownload;
    private RelativeLayout rlCommentContainer;
    private MFHorizontalScrollView hsvRelatedGame;
    private TextView tvMoreGame;
    /**
     * Set by the caller and passed, together with cid, when opening the full game list.
     */
    private int typeId;
    /**
     * Set by the caller; sent with collect and cancel-collect requests and when opening the game
     * list.
     */
    private int cid;
    private View picContainer;
    /**
     * Latest data given to showGameInfo; the counters and the collect flag in it are changed
     * locally after user actions so the labels can be redrawn without a reload.
     */
    private GameInfoResult gameInfoResult;

    public GameDetailHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ivGameIcon = (ImageView) findViewById(R.id.ivGameIcon);
        tvGameTitle = (TextView) findViewById(R.id.tvGameTitle);
        tvGameDownload = (TextView) findViewById(R.id.tvGameDownload);
        tvGameDescribe = (TextView) findViewById(R.id.tvGameDescribe);
        tvGameDescribeTwo = (TextView) findViewById(R.id.tvGameDescribeTwo);
        tvGameDetail = (TextView) findViewById(R.id.tvGameDetail);
        tvLike = (TextView) findViewById(R.id.tvLike);
        tvShare = (TextView) findViewById(R.id.tvShare);
        tvComment = (TextView) findViewById(R.id.tvComment);
        tvComment.setOnClickListener(this);
        tvDownload = (TextView) findViewById(R.id.tvDownload);

        rvGamePic = (RecyclerView) findViewById(R.id.rvGamePic);
        gpicGamePic = (GamePicImageView) findViewById(R.id.gpicGamePic);
        picContainer = findViewById(R.id.rlGamePicContainer);
        hsvRelatedGame = (MFHorizontalScrollView) findViewById(R.id.hsvRelatedGame);
        rvRelated = (RecyclerView) findViewById(R.id.rvRelated);
        // Stops the nested related-games list from taking focus inside this header.
        rvRelated.setFocusable(false);
        tvMoreGame = (TextView) findViewById(R.id.tvMoreGame);
        tvMoreGame.setOnClickListener(this);
        rlCommentContainer = (RelativeLayout) findViewById(R.id.rlCommentContainer);
        rlCommentContainer.setOnClickListener(this);
        rivAvatar = (RoundedImageView) findViewById(R.id.rivAvatar);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvRelated.setLayoutManager(linearLayoutManager);
        rvRelated.setHasFixedSize(true);
        relatedGameData = new ArrayList<>();
        relatedGameAdapter = new RelatedGameAdapter(getContext(), relatedGameData);
        relatedGameAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, long type) {
                // Opens the detail page of the tapped related game, using its gid and typeId from
                // relatedGameData at that position.
                ViewGT.getoGamePage(getContext(), relatedGameData.get(position).getGid(), relatedGameData.get(position).getTypeId(), null);
            }
        });
        rvRelated.setAdapter(relatedGameAdapter);
        tvGameDownload.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A network type of 0 is treated as offline: every click in this header just shows a toast
        // and does nothing else.
        if (NetUtils.getNetWorkType(getContext()) == 0) {
            DMG.showToast("暂无网络，请稍后再试");
        } else {
            switch (id) {
                case R.id.tvLike:
                    if (RT.getUser() == null) {
                        getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    } else {
                        // An isCollect of 0 means not yet collected, so the tap collects; any
                        // other value cancels the collect.
                        if (gameInfoResult.getData().getIsCollect() == 0) {
                            CollectApi();
                        } else {
                            CancelCollectApi();
                        }
                    }
                    break;
                case R.id.tvGameDownload:
                case R.id.tvDownload:
                    // A new dialog is built on each tap; confirming opens the Android download
                    // URL, reports the download for this gid, and raises the shown count by one at
                    // once, without waiting for the server's reply.
                    dialog1 = new NormalDialog(getContext());
                    dialog1.style(1)
                            .title("提示")
                            .content("是否下载“" + gameInfoResult.getData().getTitle() + "”？")
                            .btnText("是", "否")
                            .showAnim(new ZoomInEnter())
                            .dismissAnim(new ZoomInExit())
                            .show();
                    dialog1.setOnBtnClickL(new OnBtnClickL() {
                                               @Override
                                               public void onBtnClick() {
                                                   UriUtil.startWebForDown(getContext(), gameInfoResult.getData().getAndroidDownurl());
                                                   DownloadVideoApi(gameInfoResult.getData().getGid());
                                                   // Local count only: for example 41 becomes 42 and is
                                                   // written to tvDownload, even if the later download
                                                   // report fails.
                                                   gameInfoResult.getData().setDownloadNum(gameInfoResult.getData().getDownloadNum() + 1);
                                                   tvDownload.setText(String.valueOf(gameInfoResult.getData().getDownloadNum()));
                                                   dialog1.dismiss();
                                               }
                                           },
                            new OnBtnClickL() {
                                @Override
                                public void onBtnClick() {
                                    dialog1.dismiss();
                                }
                            });
                    break;
                case R.id.tvComment:
                case R.id.rlCommentContainer:
                    if (RT.getUser() == null) {
                        getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    } else {
                        // Non-logged-in users go to login; otherwise the header sends
                        // ON_GAME_PUBLISH_COMMENT with zero arguments for any listener elsewhere
                        // to act on.
                        EventManager.ins().sendEvent(EventTag.ON_GAME_PUBLISH_COMMENT, 0, 0, null);
                    }
                    break;
                case R.id.tvMoreGame:
                    // Uses the cid and typeId last given through the setters.
                    ViewGT.gotoGameListActivity(getContext(), getCid(), getTypeId());
                    break;
            }
        }
    }

    /**
     * Resets the top download button's colour, text and listener; showGameInfo calls it every time
     * new data arrives.
     */
    public void updateDownloadBtn() {
        tvGameDownload.setTextColor(getResources().getColor(R.color.text_black_80));
        tvGameDownload.setText("下载");
        tvGameDownload.setOnClickListener(this);
    }

    /**
     * Returns at once on null input or null data, leaving gameInfoResult and all views unchanged.
     * A banner list of one image goes to the gpicGamePic gallery with its loop stopped, while two
     * or more go to the horizontal rvGamePic list; for example three banners show rvGamePic and
     * hide gpicGamePic. An empty or null banner list hides the whole picture container.
     */
    public void showGameInfo(final GameInfoResult gameInfo) {
        if (gameInfo == null || gameInfo.getData() == null) {
            return;
        }
        this.gameInfoResult = gameInfo;
        if (gameInfo.getData().getGameBannerList() != null && gameInfo.getData().getGameBannerList().size() > 0) {
            picContainer.setVisibility(View.VISIBLE);
            // A new layout manager is set on each call, while the item decoration is added only
            // once.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvGamePic.setLayoutManager(linearLayoutManager);
            // One divider decoration, however often new data arrives.
            if (rvGamePic.getItemDecorationCount() == 0)
                rvGamePic.addItemDecoration(new VerticalDividerItemDecoration.Builder(getContext())
                    .color(Color.WHITE)
                    .size(getResources().getDimensionPixelSize(R.dimen.divider))
                    .margin(getResources().getDimensionPixelSize(R.dimen.leftmargin), getResources().getDimensionPixelSize(R.dimen.rightmargin))
                    .build());
            rvGamePic.setHasFixedSize(true);
            rvGamePic.setFocusable(false);
            gamePicData = new ArrayList<>();
            if (1 == gameInfo.getData().getGameBannerList().size()) {
                gpicGamePic.setVisibility(View.VISIBLE);
                gpicGamePic.stopLoop();
                gpicGamePic.setData(gameInfo.getData().getGameBannerList());
                rvGamePic.setVisibility(View.GONE);
                // The adapter is still built in mode 1 and attached, though rvGamePic stays hidden
                // while gpicGamePic shows the single image.
                gamePicAdapter = new GamePicAdapter(getContext(), gamePicData, 1);
            } else {
                gpicGamePic.setVisibility(View.GONE);
                rvGamePic.setVisibility(View.VISIBLE);
                gamePicAdapter = new GamePicAdapter(getContext(), gamePicData, 2);
            }
            gamePicAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(View itemView, int position, long type) {
                    // Opens the preview with the full banner list, starting at the tapped
                    // position.
                    ViewGT.gotoPreviewActivity(getContext(), itemView, gameInfo.getData().getGameBannerList(), position);
                }
            });
            rvGamePic.setAdapter(gamePicAdapter);
            // Fills the adapter from the banner list; gamePicData was handed to the adapter empty.
            gamePicAdapter.updateData(gameInfo.getData().getGameBannerList());
        } else {
            picContainer.setVisibility(View.GONE);
        }
        // Loads the avatar of the logged-in user even when the thumbnail URL is empty, falling
        // back to the default avatar drawable.
        if (RT.getUser() != null) {
            BitmapLoader.ins().loadImage(RT.getUser().getHeadpicthumb(), R.drawable.ic_def_avatar, rivAvatar);
        }

        if (!TextUtils.isEmpty(gameInfo.getData().getTitle())) {
            tvGameTitle.setText(gameInfo.getData().getTitle());
        }
        updateDownloadBtn();
        // Joins the fields with no checks, e.g. tags "VR", requirement "4.0" and size 120 give
        // "#VR / 4.0 / 120MB".
        tvGameDescribe.setText("#" + gameInfo.getData().getTags() + " / " + gameInfo.getData().getAndroidRequire() + " / " + gameInfo.getData().getGameSize() + "MB");
        if (!TextUtils.isEmpty(gameInfo.getData().getYears())) {
            tvGameDescribeTwo.setText(gameInfo.getData().getYears() + "年");
            tvGameDescribeTwo.setVisibility(View.VISIBLE);
        } else {
            tvGameDescribeTwo.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(gameInfo.getData().getGameDesc())) {
            tvGameDetail.setText(gameInfo.getData().getGameDesc());
        }
        if (!TextUtils.isEmpty(gameInfo.getData().getGameIcon())) {
            BitmapLoader.ins().loadImage(gameInfo.getData().getGameIcon(), R.drawable.ic_def_colum_cover, ivGameIcon);
        }
        // Runs after gameInfoResult is set above, so the collect icon matches the new data.
        initCollectIcon();
        // Each counter shows its number when above zero and a plain text label otherwise; zero and
        // negative values both show the label.
        if (gameInfo.getData().getCollectNum() > 0) {
            tvLike.setText(String.valueOf(gameInfo.getData().getCollectNum()));
        } else {
            tvLike.setText("收藏");
        }
        if (gameInfo.getData().getShareNum() > 0) {
            tvShare.setText(String.valueOf(gameInfo.getData().getShareNum()));
        } else {
            tvShare.setText("分享");
            // tvShare gets a listener only when its count is zero or less.
            tvShare.setOnClickListener(this);
        }
        if (gameInfo.getData().getCommentNum() > 0) {
            tvComment.setText(String.valueOf(gameInfo.getData().getCommentNum()));
        } else {
            tvComment.setText("评论");
        }
        if (gameInfo.getData().getDownloadNum() > 0) {
            tvDownload.setText(String.valueOf(gameInfo.getData().getDownloadNum()));
        } else {
            tvDownload.setText("下载");
        }
        tvDownload.setOnClickListener(this);

        tvLike.setOnClickListener(this);
    }

    /**
     * Chooses the left drawable of tvLike from isCollect (0 gives the uncollected icon, any other
     * value the collected one); does nothing before showGameInfo has stored data.
     */
    private void initCollectIcon() {
        if (gameInfoResult != null) {
            if (gameInfoResult.getData().getIsCollect() == 0) {
                tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_uncollect, 0, 0, 0);
            } else {
                tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_collect, 0, 0, 0);
            }
        }
    }


    /**
     * Reports a download of gid to the server; only a non-OK status is acted on, by showing its
     * error message.
     */
    private void DownloadVideoApi(int gid) {
        API_Game.ins().downloadGame(gid, TAG, new StringResponseCallback() {

            @Override
            public boolean onStringResponse(String response, int statusCode, String message, int id, boolean fromCache) {
                if (ResponseResult.ResultStatus.OK != statusCode) {
                    DMG.showToast(RT.getErrorMessage(statusCode));
                }
                return false;
            }
        });
    }

    /**
     * Reloads the avatar for the current user, skipping it when nobody is logged in or the
     * thumbnail URL is empty.
     */
    public void updateUserAvatar() {
        if (RT.getUser() != null) {
            if (!TextUtils.isEmpty(RT.getUser().getHeadpicthumb())) {
                BitmapLoader.ins().loadImage(RT.getUser().getHeadpicthumb(), R.drawable.ic_def_avatar, rivAvatar);
            }
        }
    }

    /**
     * Only called from onClick after the logged-in check, so RT.getUser() is non-null here. On an
     * OK reply it sets isCollect to 1, raises the count by one (e.g. 4 to 5), and updates the
     * label and icon; any other status shows an error toast and changes nothing.
     */
    private void CollectApi() {
        API_Game.ins().collectGame(cid, RT.getUser().getUid(), TAG, new StringResponseCallback() {

            @Override
            public boolean onStringResponse(String response, int statusCode, String message, int id, boolean fromCache) {
                if (ResponseResult.ResultStatus.OK != statusCode) {
                    DMG.showToast(RT.getErrorMessage(statusCode));
                } else {
                    gameInfoResult.getData().setIsCollect(1);
                    gameInfoResult.getData().setCollectNum(gameInfoResult.getData().getCollectNum() + 1);
                    if (gameInfoResult.getData().getCollectNum() > 0) {
                        tvLike.setText(String.valueOf(gameInfoResult.getData().getCollectNum()));
                    }
                    initCollectIcon();
                    DMG.showToast("收藏成功");
                }
                return false;
            }
        });
    }

    private void CancelCollectApi() {
        // On an OK reply it sets isCollect to 0 and lowers the count by one; e.g. 1 becomes 0, so
        // the label falls back to the plain text instead of a number.
        API_Game.ins().cancelCollect(cid, RT.getUser().getUid(), TAG, new StringResponseCallback() {

            @Override
            public boolean onStringResponse(String response, int statusCode, String message, int id, boolean fromCache) {
                if (ResponseResult.ResultStatus.OK != statusCode) {
                    DMG.showToast(RT.getErrorMessage(statusCode));
                } else {
                    gameInfoResult.getData().setIsCollect(0);
                    gameInfoResult.getData().setCollectNum(gameInfoResult.getData().getCollectNum() - 1);
                    if (gameInfoResult.getData().getCollectNum() > 0) {
                        tvLike.setText(String.valueOf(gameInfoResult.getData().getCollectNum()));
                    } else {
                        tvLike.setText("收藏");
                    }
                    initCollectIcon();
                    DMG.showToast("取消收藏");
                }
                return false;
            }
        });
    }


    /**
     * result.getData() is read without a null check. An empty or null list hides the whole related
     * section; otherwise the section is shown, and the more-games link and vLine3 appear only when
     * the server reports a next page.
     */
    public void showRelatedGame(GameListResult result) {
        List<GameListResult.Item.Game> datas = result.getData().getList();
        if (datas == null || datas.size() == 0) {
            findViewById(R.id.vLine3).setVisibility(View.GONE);
            findViewById(R.id.tvRelatedGame).setVisibility(View.GONE);
            findViewById(R.id.hsvRelatedGame).setVisibility(View.GONE);
            findViewById(R.id.tvMoreGame).setVisibility(View.GONE);
        } else {
            findViewById(R.id.vLine3).setVisibility(View.VISIBLE);
            findViewById(R.id.tvRelatedGame).setVisibility(View.VISIBLE);
            findViewById(R.id.hsvRelatedGame).setVisibility(View.VISIBLE);
            if (result.getData().isNextPageStatus()) {
                findViewById(R.id.tvMoreGame).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tvMoreGame).setVisibility(View.GONE);
                findViewById(R.id.vLine3).setVisibility(View.GONE);
            }
            // Items are appended, so calling this again adds the new games after the ones already
            // in relatedGameData.
            relatedGameData.addAll(datas);
            relatedGameAdapter.updateData(datas);
        }
    }

    /**
     * Raises the local comment count by one and shows it; it needs gameInfoResult, so showGameInfo
     * must have run first.
     */
    public void updateCommentNumber() {
        gameInfoResult.getData().setCommentNum(gameInfoResult.getData().getCommentNum() + 1);
        if (gameInfoResult.getData().getCommentNum() > 0) {
            tvComment.setText(String.valueOf(gameInfoResult.getData().getCommentNum()));
        }
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }
}
