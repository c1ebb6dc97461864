/*
 * Shows one video's detail screen: a header with the video's info and related videos, a paged
 * comment list below it, a comment input row and a slide-down personal panel. initView reads the
 * video id and options from the intent extras, wires the views and registers an event listener.
 * When a network is present it starts three requests whose callbacks fill the header and append to
 * commentData, the list the adapter shows. Further comment pages load when the list auto-loads at
 * its bottom, using the count already held as the next offset. A publish event opens the input
 * row, and sending posts the comment and puts a local copy at the top of the list; the menu icon
 * toggles the panel, and back closes the panel before the screen.
 */
package com.aldano.vr.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.net.StringResponseCallback;
import com.aldano.library.runtime.event.EventListener;
import com.aldano.library.runtime.event.EventManager;
import com.aldano.library.util.AndroidBug5497Workaround;
import com.aldano.library.util.NetUtils;
import com.aldano.library.util.ViewUtil;
import com.aldano.library.widget.RippleView;
import com.aldano.library.widget.loadmore.LoadMoreContainer;
import com.aldano.library.widget.loadmore.LoadMoreHandler;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.recycle.WrapRecyclerView;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.constant.AppKey;
import com.aldano.vr.constant.EventTag;
import com.aldano.vr.server.api.API_Video;
import com.aldano.vr.server.entry.BannerResult;
import com.aldano.vr.server.entry.CommentResult;
import com.aldano.vr.server.entry.PublishCommentResult;
import com.aldano.vr.server.entry.ResponseResult;
import com.aldano.vr.server.entry.VideoInfoResult;
import com.aldano.vr.ui.adapter.CommentAdapter;
import com.aldano.vr.ui.fragment.PersonCenterFragment;
import com.aldano.vr.ui.view.EmptyLayout;
import com.aldano.vr.ui.view.FullyLinearLayoutManager;
import com.aldano.vr.ui.view.LoadMoreNestScrollViewContainer;
import com.aldano.vr.ui.view.MyNestedScrollView;
import com.aldano.vr.ui.view.VideoDetailHeadView;
import com.aldano.vr.util.DMG;
import com.aldano.vr.util.PhoneInfoUtil;
import com.aldano.vr.util.SoftKeyboardUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情界面
 */

public class VideoDetailActivity extends BaseActivity implements LoadMoreHandler,
        BaseRecyclerAdapter.OnItemClickListener, AndroidBug5497Workaround.OnKeyboardToggleListener,
        RippleView.OnRippleCompleteListener {

    /**
     * Passed as the request tag with every API call made here.
     */
    private static final String TAG = "GameDetailActivity";

    private VideoDetailHeadView headView;
    private MyNestedScrollView nestedScrollView;
    private LoadMoreNestScrollViewContainer load_more;
    private WrapRecyclerView rvVideoComment;
    private List<CommentResult.Comment> commentData;
    private CommentAdapter commentAdapter;
    /**
     * All three come from the intent extras in initView; vid keys every request and event check
     * below.
     */
    private int vid, typeId, uploadState;
    private VideoInfoResult result;
    private EmptyLayout emptyView;
    private ImageView ivMenu;
    private android.view.animation.Animation open, close;
    private PersonCenterFragment personCenterFragment;
    private FragmentManager fragmentManager;
    private EditText et_input;
    private LinearLayout ll_input;
    private String picUrl;
    private View ivBack;
    /**
     * Compared with outType in onBackPressed to pick the exit slide.
     */
    public static final int OUT_LEFT = 1;
    public static final int OUT_RIGHT = 2;
    /**
     * 0, the default when the extra is absent, means no exit animation is overridden.
     */
    private int outType = 0;//activity退出动画类型
    /**
     * Only read here: as the start offset of the first comment request and in onItemClick.
     */
    int page = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_detail_layout;
    }

    @Override
    public void initView() {
        nestedScrollView = (MyNestedScrollView) findViewById(R.id.mynetstedscrollview);
        rvVideoComment = (WrapRecyclerView) findViewById(R.id.rvVideoComment);
        load_more = (LoadMoreNestScrollViewContainer) findViewById(R.id.load_more);
        headView = (VideoDetailHeadView) findViewById(R.id.videoDetailHeader);
        et_input = (EditText) findViewById(R.id.et_input);
        ll_input = (LinearLayout) findViewById(R.id.ll_input);
        rvVideoComment.setFocusable(false);
        load_more.useDefaultFooter(View.GONE, RT.getString(R.string.noComment));
        // With auto-load on, reaching the bottom makes the container call onLoadMore on this
        // activity.
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);
        LinearLayoutManager layoutManager = new FullyLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvVideoComment.setLayoutManager(layoutManager);
        commentData = new ArrayList<>();
        commentAdapter = new CommentAdapter(this, commentData);
        rvVideoComment.setAdapter(commentAdapter);
        // The extras must carry "vid"; "type_id" and "activity_anim" fall back to 0 when absent.
        Bundle bundle = getIntent().getExtras();
        vid = bundle.getInt("vid");
        typeId = bundle.getInt("type_id", 0);
        outType = bundle.getInt("activity_anim");
        // upload_state is read only alongside picUrl, so the header can show a preview picture
        // before the detail request answers.
        if (bundle.containsKey("picUrl")) {
            picUrl = bundle.getString("picUrl");
            uploadState = bundle.getInt("upload_state");
            headView.showVideoPic(picUrl, uploadState);
        }
        headView.setTypeId(typeId);
        headView.setVid(vid);

        ivMenu = (ImageView) findViewById(R.id.iv_menu);
        ivMenu.setOnClickListener(VideoDetailActivity.this);
        ivBack = findViewById(R.id.iv_back);
        ((RippleView) findViewById(R.id.iv_back)).setOnRippleCompleteListener(VideoDetailActivity.this);
        open = android.view.animation.AnimationUtils.loadAnimation(VideoDetailActivity.this, R.anim.rotate_clockwise);
        close = android.view.animation.AnimationUtils.loadAnimation(VideoDetailActivity.this, R.anim.rotate_anticlockwise);//动画
        fragmentManager = getSupportFragmentManager();
        // A panel restored with the screen (after a rotation, say) is the one the field stands for.
        personCenterFragment = (PersonCenterFragment) fragmentManager.findFragmentByTag(PersonCenterFragment.class.getSimpleName());
        // The same listener is removed for these three ids in onDestroy; adding an id here needs a
        // matching removal there.
        EventManager.ins().registListener(EventTag.ON_VIDEO_PUBLISH_COMMENT, listener);
        EventManager.ins().registListener(EventTag.ON_LOGIN, listener);
        EventManager.ins().registListener(EventTag.ON_DOWNLOAD_TASK_DELETE, listener);
        // Passes this as the keyboard toggle listener, so onKeyboardClosed can hide the input row.
        AndroidBug5497Workaround.assistActivity(this, this);

        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the send action is consumed; returning false for any other action leaves it
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String comment = et_input.getText().toString();
                    // The field is cleared before the request, so the text is gone even when
                    // publishComment sends nothing.
                    et_input.setText("");
                    publishComment(comment);
                    return true;
                }
                return false;
            }
        });

        // The empty, loading and error states are laid over load_more.
        emptyView = new EmptyLayout(VideoDetailActivity.this, load_more);
        emptyView.setLoadingText("");
        emptyView.setErrorButtonShow(true);
        emptyView.setEmptyText("暂无网络，请稍后再试");
        emptyView.setErrorButtonText(getString(R.string.def_empty_button_retry));
        emptyView.setErrorButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A network type of 0 is treated as no connection, so the retry only warns and
                // sends nothing.
                if (NetUtils.getNetWorkType(VideoDetailActivity.this) == 0) {
                    DMG.showToast("暂无网络，请稍后再试");
                } else {
                    emptyView.showLoading();
                    getVideoInfo(vid);
                    // The retry asks for the comments after those already held and appends them,
                    // so none comes twice.
                    getVideoComment(vid, commentData.size(), AppKey.PAGE_SIZE);
                    getRelatedVideo(vid, typeId);
                }
            }
        });

        // With no connection at start no request is made; the empty view's retry button is the
        // only path that loads the screen later.
        if (NetUtils.getNetWorkType(this) == 0) {
            emptyView.showEmpty();
        } else {
            getVideoInfo(vid);
            getVideoComment(vid, page, AppKey.PAGE_SIZE);
            getRelatedVideo(vid, typeId);
        }
    }

    private void getRelatedVideo(int vid, int typeId) {
        API_Video.ins().getRelatedVideo(vid, typeId, 0, 3, TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String result, int statusCode, String errorMsg, int id, boolean fromCache) {
                // Unlike the other two callbacks, a body that parses to null is ignored whatever
                // the status.
                BannerResult bannerResult = new Gson().fromJson(result, BannerResult.class);
                if (bannerResult != null) {
                    if (ResponseResult.ResultStatus.OK != statusCode) {
                        if (bannerResult != null)
                            DMG.showToast(bannerResult.getMsg());
                    } else {
                        headView.showRelatedVideo(bannerResult);
                    }
                }
                return false;
            }
        });
    }

    private void getVideoInfo(int vid) {
        // A logged-out viewer is sent with uid 0.
        API_Video.ins().getVideoDetailInfo(RT.getUser() != null ? RT.getUser().getUid() : 0, vid, TAG, new StringResponseCallback() {

            @Override
            public boolean onStringResponse(String callbackResult, int callbackStatusCode, String callbackErrorMsg, int id, boolean formCache) {
                // Kept in a field, not a local, so the latest parsed detail stays on the activity;
                // an empty body parses to null and, coming with an error code, shows the empty view.
                result = new Gson().fromJson(callbackResult, VideoInfoResult.class);
                // A body that parses to null with an OK status leaves every view as it was.
                if (result != null || ResponseResult.ResultStatus.OK != callbackStatusCode) {
                    if (ResponseResult.ResultStatus.OK != callbackStatusCode) {
                        if (result != null)
                            DMG.showToast(result.getMsg());
                        emptyView.showEmpty();
                    } else {
                        emptyView.showContent();
                        headView.showVideoInfo(result);
                    }
                }
                return false;
            }
        });
    }

    private void getVideoComment(int vid, int start, int pageSize) {
        API_Video.ins().getCommentList(vid, start, pageSize, TAG, new StringResponseCallback() {

            @Override
            public boolean onStringResponse(String callbackResult, int callbackStatusCode, String callbackErrorMsg, int id, boolean formCache) {
                CommentResult result = new Gson().fromJson(callbackResult, CommentResult.class);
                // On an OK status with a parsed body, result.getData() is dereferenced without a
                // null check.
                if (result != null || ResponseResult.ResultStatus.OK != callbackStatusCode) {
                    if (ResponseResult.ResultStatus.OK != callbackStatusCode) {
                        if (result != null)
                            DMG.showToast(result.getMsg());
                        // The load ends too; the next scroll to the bottom asks for the page again.
                        load_more.loadMoreFinish(false, true);
                    } else {
                        commentData.addAll(result.getData().getList());
                        // Each answer ends the load; with no next page, or a list still empty
                        // after the append, no more loads start.
                        load_more.loadMoreFinish(false, result.getData().isNextPageStatus());
                        if (commentData.size() == 0) {
                            load_more.loadMoreFinish(false, false);
                        }
                        // The whole list is redrawn, not just the appended range.
                        commentAdapter.notifyDataSetChanged();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Only the back button's ripple is handled; the ripple finishes before the back action
        // runs.
        switch (rippleView.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A logged-out viewer is sent to LoginActivity instead of opening the panel.
            case R.id.iv_menu:
                if (RT.getUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    changePercenFragment();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The panel is looked up by tag; when it is found, personCenterFragment has been set,
        // either when the screen restored it or in changePercenFragment.
        if (getSupportFragmentManager().findFragmentByTag(PersonCenterFragment.class.getSimpleName()) != null && getSupportFragmentManager().findFragmentByTag(PersonCenterFragment.class.getSimpleName()).isVisible()) {
            personCenterFragment.closeSoft();
            personCenterFragment.closeEdit();
            // The keyboard and editor are closed first; the panel is removed 300 ms later, and the
            // activity itself stays open.
            load_more.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CloseActionBtn();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_down_from_top, R.anim.slide_up_from_bottom, R.anim.slide_down_from_top, R.anim.slide_up_from_bottom);
                    // commitAllowingStateLoss keeps this delayed commit from throwing if the
                    // activity's state was saved during the delay.
                    transaction.remove(personCenterFragment).commitAllowingStateLoss();
                }
            }, 300);
        } else {
            super.onBackPressed();
            // OUT_LEFT slides out to the left; any other non-zero value uses the platform's slide
            // to the right.
            if (outType != 0) {
                overridePendingTransition(0 ,outType == OUT_LEFT? R.anim.slide_out_left:android.R.anim.slide_out_right );
            }
        }
    }


    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Called by the container when auto-load reaches the bottom of the list; start is the
        // offset of the next comment.
        getVideoComment(vid, commentData.size(), AppKey.PAGE_SIZE);
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        getVideoComment(vid, page + 1, AppKey.PAGE_SIZE);
    }

    @Override
    protected void onDestroy() {
        // Removes the listeners registered in initView, so events no longer reach this finished
        // screen.
        super.onDestroy();
        EventManager.ins().removeListener(EventTag.ON_VIDEO_PUBLISH_COMMENT, listener);
        EventManager.ins().removeListener(EventTag.ON_LOGIN, listener);
        EventManager.ins().removeListener(EventTag.ON_DOWNLOAD_TASK_DELETE, listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A tap that starts outside the visible input row hides the keyboard and the row, and
        // returns true so the tap reaches no view below.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (ll_input.isShown()) {
                boolean isNeedHideEdit = !ViewUtil.isInsideView(ev, ll_input);
                if (isNeedHideEdit) {
                    SoftKeyboardUtil.hideSoftKeyboard(et_input);
                    ll_input.setVisibility(View.GONE);
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void changePercenFragment() {
        // The same instance is kept and reused for every later open and close.
        if (personCenterFragment == null) {
            personCenterFragment = new PersonCenterFragment();
        }
        // Checks by tag rather than by the field, so a panel the screen restored counts as already
        // open.
        if (fragmentManager.findFragmentByTag(PersonCenterFragment.class.getSimpleName()) == null) {
            OpenActionBtn();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_down_from_top, R.anim.slide_up_from_bottom, R.anim.slide_down_from_top, R.anim.slide_up_from_bottom);
            transaction.add(R.id.replace_frag, personCenterFragment, PersonCenterFragment.class.getSimpleName()).commitAllowingStateLoss();
        } else {
            personCenterFragment.closeSoft();
            // Closing mirrors onBackPressed: keyboard first, removal 300 ms later.
            load_more.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CloseActionBtn();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_down_from_top, R.anim.slide_up_from_bottom, R.anim.slide_down_from_top, R.anim.slide_up_from_bottom);
                    transaction.remove(personCenterFragment).commitAllowingStateLoss();
                }
            }, 300);
        }
    }

    private void OpenActionBtn() {
        // The back button stays hidden while the panel is open; CloseActionBtn shows it again.
        ivBack.setVisibility(View.GONE);
        // The menu icon turns clockwise on open and anticlockwise on close.
        ivMenu.startAnimation(open);
    }

    private void CloseActionBtn() {
        ivBack.setVisibility(View.VISIBLE);
        ivMenu.startAnimation(close);
    }

    /**
     * Assigned when the activity is constructed, so it already exists when initView registers it.
     */
    EventListener listener = new EventListener() {
        @Override
        public void handleMessage(int msgid, int arg1, int arg2, Object msgObj) {
            // These ids must match those registered in initView.
            switch (msgid) {
                case EventTag.ON_VIDEO_PUBLISH_COMMENT:
                    // Opens the input row with focus and keyboard; the text is sent through the
                    // editor's send action.
                    ll_input.setVisibility(View.VISIBLE);
                    et_input.requestFocus();
                    SoftKeyboardUtil.showSoftKeyboard(et_input);
                    break;
                case EventTag.ON_LOGIN:
                    headView.updateUserAvatar();
                    break;
                case EventTag.ON_DOWNLOAD_TASK_DELETE:
                    // msgObj must be an Integer video id; the header refreshes only when it
                    // matches this screen's vid.
                    int deleteVid = (Integer) msgObj;
                    if (VideoDetailActivity.this.vid == deleteVid) {
                        headView.updateDownloadState();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This result code goes through onBackPressed, so an open panel is closed before the
        // activity itself.
        if (resultCode == AppKey.CODE_2SYSTEM_RESULT) {
            // Goes through onBackPressed, so an open panel is closed before the activity.
            onBackPressed();
        }

    }

    @Override
    public void onKeyboardShown(int keyboardSize) {
    }

    @Override
    public void onKeyboardClosed() {
        // The input row never stays visible once the keyboard has gone.
        ll_input.setVisibility(View.GONE);
    }

    private void publishComment(String content) {
        // An empty text or a logged-out viewer sends nothing and leaves the input row as it is.
        if (!TextUtils.isEmpty(content) && (RT.getUser() != null)) {
            API_Video.ins().publishComment(vid, RT.getUser().getUid() + "", content, TAG, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String callbackResult, int callbackStatusCode, String callbackErrorMsg, int id, boolean formCache) {
                    // On success a local copy of the comment is built and shown instead of
                    // reloading the list; cid and cuser come from the reply's data.
                    if (callbackStatusCode == ResponseResult.ResultStatus.OK) {
                        headView.updateCommentNumber();
                        PublishCommentResult result = new Gson().fromJson(callbackResult, PublishCommentResult.class);
                        CommentResult.Comment comment = new CommentResult.Comment();
                        // Stored in seconds since the epoch.
                        comment.setCommentTime(System.currentTimeMillis() / 1000);
                        if (!TextUtils.isEmpty(RT.getUser().getUsername())) {
                            String userName = RT.getUser().getUsername();
                            // A name that looks like a mobile number is masked: for an
                            // 11-character name, characters 1 to 3 and 8 to 11 stay and the middle
                            // four become stars.
                            if (PhoneInfoUtil.isMobileNO(userName)) {
                                comment.setUsername(userName.substring(0, 3) + "****" + userName.substring(7, userName.length()));
                            } else {
                                comment.setUsername(userName);
                            }
                        }
                        comment.setContent(content);

                        if (!TextUtils.isEmpty(RT.getUser().getHeadpic())) {
                            comment.setHeadpic(RT.getUser().getHeadpic());
                        }
                        if (!TextUtils.isEmpty(RT.getUser().getHeadpicthumb())) {
                            comment.setHeadpicthumb(RT.getUser().getHeadpicthumb());
                        }
                        comment.setVid(vid);
                        comment.setCid(result.getData().getCid());
                        comment.setCuser(result.getData().getCuser());
                        // Put at index 0 so the newest comment shows first.
                        commentData.add(0, comment);
                        commentAdapter.updateData(commentData);
                    }
                    return false;
                }
            });
            // The keyboard and input row close as soon as the request is sent, before its answer.
            SoftKeyboardUtil.hideSoftKeyboard(et_input);
            ll_input.setVisibility(View.GONE);
        }
    }
}
