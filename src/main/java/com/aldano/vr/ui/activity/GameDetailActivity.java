/*
 * Shows one game's detail screen: a header filled from the game-info request, a related-games
 * strip and a paged comment list inside a load-more container. initView reads gid and type_id from
 * the intent extras, builds the views and registers the event listener. It then starts the three
 * requests if there is a network, or shows the empty layout, whose button sends them again.
 * getGameComment appends each page to commentData, the list the adapter was built with, and a
 * published comment is inserted at its front. The menu button toggles a PersonCenterFragment
 * overlay, and back presses close that overlay before leaving the screen.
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
import com.aldano.vr.server.api.API_Game;
import com.aldano.vr.server.entry.CommentResult;
import com.aldano.vr.server.entry.GameInfoResult;
import com.aldano.vr.server.entry.GameListResult;
import com.aldano.vr.server.entry.PublishCommentResult;
import com.aldano.vr.server.entry.ResponseResult;
import com.aldano.vr.ui.adapter.CommentAdapter;
import com.aldano.vr.ui.fragment.PersonCenterFragment;
import com.aldano.vr.ui.view.EmptyLayout;
import com.aldano.vr.ui.view.FullyLinearLayoutManager;
import com.aldano.vr.ui.view.GameDetailHeadView;
import com.aldano.vr.ui.view.LoadMoreNestScrollViewContainer;
import com.aldano.vr.util.DMG;
import com.aldano.vr.util.PhoneInfoUtil;
import com.aldano.vr.util.SoftKeyboardUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own load-more handler, keyboard-toggle listener, ripple listener for the back
 * button and click listener for the menu button; the recycler item-click callback does nothing.
 */
public class GameDetailActivity extends BaseActivity implements LoadMoreHandler, BaseRecyclerAdapter.OnItemClickListener, AndroidBug5497Workaround.OnKeyboardToggleListener, RippleView.OnRippleCompleteListener {

    private static final String TAG = "GameDetailActivity";
    private WrapRecyclerView rvGameComment;
    private LoadMoreNestScrollViewContainer load_more;
    private EmptyLayout emptyView;
    private CommentAdapter commentAdapter;
    private List<CommentResult.Comment> commentData;
    private RippleView ivBack;
    private ImageView ivMenu;
    private GameDetailHeadView headView;
    private EditText et_input;
    private LinearLayout ll_input;
    /**
     * Game id from the extras, 0 when absent; used by every request here and stamped on comments
     * built locally after publishing.
     */
    private int gid;
    /**
     * Rotation animations for the menu icon: open plays when the overlay is added, close when it
     * is removed.
     */
    private Animation open, close;
    private FragmentManager fragmentManager;
    /**
     * Created lazily in changePercenFragment; the field keeps the instance after removal, so the
     * next open adds the same object again.
     */
    private PersonCenterFragment personCenterFragment;
    /**
     * Last parsed game-info response, set by each info answer whether OK or not; onResume waits
     * for it before touching the download button.
     */
    private GameInfoResult result;
    /**
     * Game type from the extras, 0 when absent; passed to the header and to the related-games
     * request.
     */
    private int typeId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_game_detail_layout;
    }

    @Override
    public void initView() {
        rvGameComment = (WrapRecyclerView) findViewById(R.id.rvVideoComment);
        load_more = (LoadMoreNestScrollViewContainer) findViewById(R.id.load_more);
        headView = (GameDetailHeadView) findViewById(R.id.gameDetailHeader);
        rvGameComment.setFocusable(false);
        et_input = (EditText) findViewById(R.id.et_input);
        ll_input = (LinearLayout) findViewById(R.id.ll_input);
        // Reaching the end of the list calls onLoadMore on this activity without any tap.
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);
        load_more.useDefaultFooter(View.GONE, RT.getString(R.string.noComment));
        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvGameComment.setLayoutManager(layoutManager);
        // getGameComment appends to this list and then calls notifyDataSetChanged, and
        // publishComment inserts into it and hands it to updateData.
        commentData = new ArrayList<>();
        commentAdapter = new CommentAdapter(this, commentData);
        rvGameComment.setAdapter(commentAdapter);
        ivMenu = (ImageView) findViewById(R.id.iv_menu);
        ivMenu.setOnClickListener(this);
        ivBack = (RippleView) findViewById(R.id.iv_back);
        ivBack.setOnRippleCompleteListener(this);
        open = AnimationUtils.loadAnimation(this, R.anim.rotate_clockwise);
        close = AnimationUtils.loadAnimation(this, R.anim.rotate_anticlockwise);
        fragmentManager = getSupportFragmentManager();
        // A panel restored with the screen (after a rotation, say) is the one the field stands for.
        personCenterFragment = (PersonCenterFragment) fragmentManager.findFragmentByTag(PersonCenterFragment.class.getSimpleName());
        // Bundle.getInt returns 0 for a missing key, so an absent gid or type_id reads as 0.
        Bundle bundle = this.getIntent().getExtras();
        gid = bundle.getInt("gid");
        typeId = bundle.getInt("type_id", 0);

        headView.setTypeId(typeId);
        headView.setCid(gid);
        // Both ids are handled by listener below: the first opens the comment input and the second
        // refreshes the avatar. onDestroy must remove the same pair.
        EventManager.ins().registListener(EventTag.ON_GAME_PUBLISH_COMMENT, listener);
        EventManager.ins().registListener(EventTag.ON_LOGIN, listener);
        // Registers this activity for keyboard show and close callbacks; closing the keyboard
        // hides the comment bar in onKeyboardClosed.
        AndroidBug5497Workaround.assistActivity(this, this);
        // On the keyboard's send action the text is read, the field cleared at once and the text
        // passed to publishComment, which drops empty text or a logged-out user. Other actions
        // return false and are left to the system.
        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String content = et_input.getText().toString();
                    et_input.setText("");
                    publishComment(content);
                    handled = true;
                }
                return handled;
            }
        });

        // The empty layout sits over load_more and switches between the loading, empty and content
        // states; the empty state is also the one shown after a failed info request.
        emptyView = new EmptyLayout(this, load_more);
        emptyView.setLoadingText("");
        emptyView.setErrorButtonShow(true);
        emptyView.setEmptyText("暂无网络，请稍后再试");
        emptyView.setErrorButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With network type 0 only a toast appears; otherwise the loading state is shown
                // and the same three requests as the first load are sent.
                if (NetUtils.getNetWorkType(GameDetailActivity.this) == 0) {
                    DMG.showToast("暂无网络，请稍后再试");
                } else {
                    emptyView.showLoading();
                    getGameInfo(gid);
                    // start is the offset after the comments already held, so none comes twice.
                    getGameComment(gid, commentData.size(), AppKey.PAGE_SIZE);
                    getRelatedGame(gid, typeId);
                }
            }
        });
        // First load: with network type 0 the empty state is shown and nothing is requested;
        // otherwise info, the first comment page from offset page and related games are requested
        // one after another, each without waiting for the last.
        if (NetUtils.getNetWorkType(this) == 0) {
            emptyView.showEmpty();
        } else {
            getGameInfo(gid);
            getGameComment(gid, page, AppKey.PAGE_SIZE);
            getRelatedGame(gid, typeId);
        }
    }

    @Override
    public void onKeyboardShown(int keyboardSize) {

    }

    @Override
    public void onKeyboardClosed() {
        ll_input.setVisibility(View.GONE);
    }

    /**
     * 获取相关游戏
     * @param gid
     * @param typeId
     */
    private void getRelatedGame(int gid, int typeId) {
        // The parsed list reaches the header only on an OK answer; a non-OK answer shows the
        // server message, and a body that parses to null changes nothing.
        API_Game.ins().getRelatedGame(gid, typeId, 0, 5, TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String data, int errCode, String errMsg, int id, boolean formCache) {
                GameListResult result = new Gson().fromJson(data, GameListResult.class);
                if (result != null) {
                    if (ResponseResult.ResultStatus.OK != errCode) {
                        if (result != null) {
                            DMG.showToast(result.getMsg());
                        }
                        return false;
                    }
                    headView.showRelatedGame(result);
                }
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the header's download button each time the screen comes back to the front, but
        // only after some game-info answer has arrived.
        if (result != null && headView != null) {
            headView.updateDownloadBtn();
        }
    }

    /**
     * 获取游戏详情
     *
     * @param gid
     */
    private void getGameInfo(int gid) {
        // Uid 0 is sent when no user is logged in.
        API_Game.ins().getGameDetailInfo(RT.getUser() != null ? RT.getUser().getUid() : 0, gid, TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String data, int errCode, String errMsg, int id, boolean formCache) {
                result = new Gson().fromJson(data, GameInfoResult.class);
                // A non-OK answer shows the server message if the body parsed and switches to the
                // empty state; OK reveals the content and fills the header.
                if (ResponseResult.ResultStatus.OK != errCode) {
                    if (result != null) {
                        DMG.showToast(result.getMsg());
                    }
                    emptyView.showEmpty();
                    return false;
                }
                emptyView.showContent();
                headView.showGameInfo(result);
                return false;
            }
        });
    }

    /**
     * This is the start value for the first comment request.
     */
    int page = 0;

    /**
     * 获取评论数据
     *
     * @param vid
     * @param start
     * @param pageSize
     */
    private void getGameComment(int vid, int start, int pageSize) {
        // start is an offset into the comments, not a page number: the first call passes page (0)
        // and later calls pass commentData.size(). Example: after two full pages of PAGE_SIZE
        // items each, the next request starts at 2 × PAGE_SIZE.
        API_Game.ins().getCommentList(vid, start, pageSize, TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String data, int errCode, String errMsg, int id, boolean formCache) {
                CommentResult result = new Gson().fromJson(data, CommentResult.class);
                if (result != null || ResponseResult.ResultStatus.OK != errCode) {
                    if (ResponseResult.ResultStatus.OK != errCode) {
                        if (result != null) {
                            DMG.showToast(result.getMsg());
                        }
                        // The load ends too; the next scroll to the bottom asks for the page again.
                        load_more.loadMoreFinish(false, true);
                        return false;
                    }
                    // New items go after the ones already held, matching the order the offsets
                    // imply.
                    commentData.addAll(result.getData().getList());
                    // Each answer ends the load; load-more stops when the server reports no next
                    // page, and also when the list is still empty after this response.
                    load_more.loadMoreFinish(false, result.getData().isNextPageStatus());
                    if (commentData.size() == 0)
                        load_more.loadMoreFinish(false, false);
                    commentAdapter.notifyDataSetChanged();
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
        // Only the back ripple is wired; it goes through onBackPressed so an open overlay is
        // closed before the screen is left.
        switch (rippleView.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // A logged-out user is sent to LoginActivity; a logged-in one toggles the overlay. After
        // login, the ON_LOGIN event refreshes the header avatar.
        switch (v.getId()) {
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
        // The overlay counts as open only when a fragment with the class's simple-name tag exists
        // and is visible. It is then told to close its keyboard and edit mode, and the icon reset
        // and removal run 300 ms later on load_more's queue.
        if (getSupportFragmentManager().findFragmentByTag(PersonCenterFragment.class.getSimpleName()) != null &&
                getSupportFragmentManager().findFragmentByTag(PersonCenterFragment.class.getSimpleName()).isVisible()) {
            personCenterFragment.closeSoft();
            personCenterFragment.closeEdit();
            load_more.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CloseActionBtn();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_down_from_top, R.anim.slide_up_from_bottom,
                            R.anim.slide_down_from_top, R.anim.slide_up_from_bottom);
                    // commitAllowingStateLoss lets this delayed removal go through even if the
                    // activity state has been saved by the time the runnable fires.
                    transaction.remove(personCenterFragment).commitAllowingStateLoss();
                }
            }, 300);
        } else {
           super.onBackPressed();
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // start is the offset of the next comment.
        getGameComment(gid, commentData.size(), AppKey.PAGE_SIZE);
    }

    @Override
    public void onItemClick(View view, int postion, long id) {

    }

    /**
     * 事件监听
     */
    EventListener listener = new EventListener() {
        @Override
        public void handleMessage(int msgId, int param1, int param2, Object obj) {
            switch (msgId) {
                case EventTag.ON_GAME_PUBLISH_COMMENT:
                    ll_input.setVisibility(View.VISIBLE);
                    et_input.requestFocus();
                    SoftKeyboardUtil.showSoftKeyboard(et_input);
                    break;
                case EventTag.ON_LOGIN:
                    headView.updateUserAvatar();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.ins().removeListener(EventTag.ON_GAME_PUBLISH_COMMENT, listener);
        EventManager.ins().removeListener(EventTag.ON_LOGIN, listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger-down outside the visible input bar hides the keyboard and the bar and consumes
        // the event, so that touch never reaches the views beneath. Touches inside the bar, or any
        // touch while it is hidden, pass through.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ll_input.isShown() && !ViewUtil.isInsideView(ev, ll_input)) {
            SoftKeyboardUtil.hideSoftKeyboard(et_input);
            ll_input.setVisibility(View.GONE);
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * 切换个人中心页面
     */
    private void changePercenFragment() {
        // The tag lookup, not the field, picks the direction. With no tagged fragment it is added
        // with the open animation. Otherwise its keyboard is closed and it is removed 300 ms
        // later, as in onBackPressed but without closeEdit.
        if (personCenterFragment == null)
            personCenterFragment = new PersonCenterFragment();
        if (fragmentManager.findFragmentByTag(PersonCenterFragment.class.getSimpleName()) == null) {
            OpenActionBtn();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_down_from_top, R.anim.slide_up_from_bottom,
                    R.anim.slide_down_from_top, R.anim.slide_up_from_bottom);
            // onBackPressed, initView and the toggle above all look the fragment up by this same
            // tag.
            transaction.add(R.id.replace_frag, personCenterFragment, PersonCenterFragment.class.getSimpleName()).commitAllowingStateLoss();
        } else {
            personCenterFragment.closeSoft();
            load_more.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CloseActionBtn();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_down_from_top, R.anim.slide_up_from_bottom,
                            R.anim.slide_down_from_top, R.anim.slide_up_from_bottom);
                    transaction.remove(personCenterFragment).commitAllowingStateLoss();
                }
            }, 300);
        }
    }

    /**
     * The back button is hidden while the overlay is shown; CloseActionBtn brings it back and
     * reverses the icon rotation.
     */
    private void OpenActionBtn() {
        ivBack.setVisibility(View.GONE);
        ivMenu.startAnimation(open);
    }

    private void CloseActionBtn() {
        ivBack.setVisibility(View.VISIBLE);
        ivMenu.startAnimation(close);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This result code from a started activity is handled like a back press: it closes
        // the overlay if it is open, otherwise it leaves the screen.
        if (resultCode == AppKey.CODE_2SYSTEM_RESULT) {
            onBackPressed();
        }
    }

    /**
     * 提交评论
     * @param content
     */
    private void publishComment(final String content) {
        // Empty text or a logged-out user sends nothing and leaves the bar open. Otherwise the
        // keyboard and bar close right after the request is sent, before any answer.
        if (!TextUtils.isEmpty(content) && RT.getUser() != null) {
            API_Game.ins().publishComment("" + RT.getUser().getUid(), gid, content, TAG,
                    new StringResponseCallback() {
                        @Override
                        public boolean onStringResponse(String result, int errCode, String errMsg, int id, boolean formCache) {
                            // On success the comment is built locally rather than reloading the
                            // list. It gets device time in seconds, the user's name, content,
                            // pictures and gid, plus cid and cuser from the response; a failed
                            // answer shows nothing.
                            if (errCode == ResponseResult.ResultStatus.OK) {
                                headView.updateCommentNumber();
                                PublishCommentResult result1 = new Gson().fromJson(result, PublishCommentResult.class);
                                CommentResult.Comment comment = new CommentResult.Comment();
                                comment.setCommentTime(System.currentTimeMillis()/1000);
                                if(!TextUtils.isEmpty(RT.getUser().getUsername())){
                                    String userName = RT.getUser().getUsername();
                                    if (PhoneInfoUtil.isMobileNO(userName)) {
                                        // A name that isMobileNO accepts keeps its first three
                                        // characters and those from index 7 on, e.g. 12345678901
                                        // becomes 123****8901.
                                        comment.setUsername(userName.substring(0, 3) + "****" + userName.substring(7, userName.length()));
                                    } else {
                                        comment.setUsername(userName);
                                    }
                                }
                                comment.setContent(content);
                                if(!TextUtils.isEmpty(RT.getUser().getHeadpic()))
                                    comment.setHeadpic(RT.getUser().getHeadpic());
                                if(!TextUtils.isEmpty(RT.getUser().getHeadpicthumb()))
                                    comment.setHeadpicthumb(RT.getUser().getHeadpicthumb());
                                comment.setGid(gid);
                                comment.setCid(result1.getData().getCid());
                                comment.setCuser(result1.getData().getCuser());
                                // Index 0 puts the new comment first. It also grows
                                // commentData.size(), so the next onLoadMore offset is one higher.
                                commentData.add(0, comment);
                                commentAdapter.updateData(commentData);
                            }
                            return false;
                        }
                    });
            SoftKeyboardUtil.hideSoftKeyboard(et_input);
            ll_input.setVisibility(View.GONE);
        }
    }
}
