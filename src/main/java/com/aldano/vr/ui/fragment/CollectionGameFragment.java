/*
 * Shows a paged list of games, either the current user's collected games or, when the arguments
 * carry fromDetail, games related to the given id and typeid. Pull-to-refresh and the error view's
 * retry button both reset the offset and set isRefreshing so the next response replaces the list,
 * while auto load-more clears the flag so each 10-item page is appended and startNum advances to
 * the number of items held. The host switches edit mode through changeEditState, which swaps each
 * row's download button for a checkbox; doDeleteAction sends the checked gids and drops them from
 * the list once the server accepts. Empty, error and loading states go through an EmptyLayout, and
 * the host's edit button is shown only while the list holds items.
 */
package com.aldano.vr.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.animation.ZoomExit.ZoomInExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.google.gson.Gson;
import com.aldano.library.net.StringResponseCallback;
import com.aldano.library.util.NetUtils;
import com.aldano.library.widget.loadmore.LoadMoreContainer;
import com.aldano.library.widget.loadmore.LoadMoreHandler;
import com.aldano.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.recycle.WrapRecyclerView;
import com.aldano.library.widget.refresh.PtrClassicFrameLayout;
import com.aldano.library.widget.refresh.PtrDefaultHandler;
import com.aldano.library.widget.refresh.PtrFrameLayout;
import com.aldano.library.widget.refresh.PtrHandler;
import com.aldano.library.widget.roundimg.RoundedImageView;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.businessutil.ViewGT;
import com.aldano.vr.server.api.API_Game;
import com.aldano.vr.server.api.API_User;
import com.aldano.vr.server.entry.CollectionListResult;
import com.aldano.vr.server.entry.ResponseResult;
import com.aldano.vr.ui.activity.CollectionActivity;
import com.aldano.vr.ui.view.EmptyLayout;
import com.aldano.vr.ui.view.MyItemAnimator;
import com.aldano.vr.util.BitmapLoader;
import com.aldano.vr.util.DMG;
import com.aldano.vr.util.UriUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectionGameFragment extends CollectionFragment implements View.OnClickListener, PtrHandler, LoadMoreHandler {
    private static final String TAG = "CollectionGameFragment";

    private View rootView;
    private PtrClassicFrameLayout refresh_layout;
    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView rv_home;
    private GameListAdapter videoAdapter;
    private EmptyLayout emptyView;

    /**
     * True when the next response must replace the list rather than extend it; refresh, retry and
     * load-more each set it before calling loadListApi.
     */
    private boolean isRefreshing = false;
    /**
     * Offset sent with the next request; after every successful page or delete it equals
     * videoData.size(), so it stays in step with what the server has left.
     */
    private int startNum = 0;
    private boolean isEdit;

    /**
     * Stays null until the first non-empty page arrives; the adapter is built over this reference
     * even while it is null.
     */
    private List<CollectionListResult.Item.History> videoData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so the widgets and their handlers are
        // wired only once, while the layout manager, adapter and first request below run on every
        // call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_collection_game, container, false);
            refresh_layout = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh_layout);
            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            rv_home = (WrapRecyclerView) rootView.findViewById(R.id.rv_home);
            rv_home.setItemAnimator(new MyItemAnimator());
            refresh_layout.disableWhenHorizontalMove(true);
            refresh_layout.setPtrHandler(this);
            load_more.useDefaultFooter(View.GONE);//设置加载更多的样式
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);
            // Built around the refresh layout so it can switch that area between loading, error,
            // empty and content states.
            emptyView = new EmptyLayout(getActivity(), refresh_layout);
            emptyView.setLoadingText("");
            emptyView.setErrorButtonShow(true);
            emptyView.setErrorButtonText(getString(R.string.def_empty_button_retry));
            emptyView.setErrorButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A network type of 0 is treated as offline: the retry only shows a toast and
                    // sends no request.
                    if (NetUtils.getNetWorkType(getActivity()) == 0) {
                        DMG.showToast(RT.getString(R.string.error_net_error));
                    } else {
                        emptyView.showLoading();
                        // Same reset as a pull-to-refresh, so a retried load replaces whatever the
                        // list held.
                        isRefreshing = true;
                        startNum = 0;
                        loadListApi();
                    }
                }
            });
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_home.setLayoutManager(linearLayoutManager);
        videoAdapter = new GameListAdapter(videoData);
        rv_home.setAdapter(videoAdapter);
        videoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                // In edit mode taps are ignored so that rows are only selected through their
                // checkboxes.
                if (!isEdit) {
                    // The card and its title are paired with the transition names "shareGame" and
                    // "shareGameTitle", which the game page must use for the shared-element
                    // animation to match.
                    ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), Pair.create(view, "shareGame"),
                            Pair.create(view.findViewById(R.id.game_name), "shareGameTitle"));
                    ViewGT.getoGamePage(getActivity(), videoData.get(position).getGid(), videoData.get(position).getTypeId(), compat);
                }
            }
        });
        // When offline, the error state with its retry button is shown instead of sending a
        // request.
        if (NetUtils.getNetWorkType(getActivity()) == 0) {
            emptyView.setErrorText(RT.getString(R.string.error_net_error));
            emptyView.showError();
        } else {
            // Runs each time the view is created, using whatever startNum and isRefreshing hold at
            // that moment.
            loadListApi();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained root view is still attached to the old container; it is detached here so
        // the next onCreateView can return it to a new parent.
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    private void loadListApi() {
        // The full-area loading state appears only for a first load with nothing shown; a refresh
        // already has the pull header and a load-more keeps the current rows.
        if (!isRefreshing) {
            if (videoData == null || videoData.size() == 0) {
                emptyView.showLoading();
            }
        }
        // Related games are fetched by id and typeid as offset then page size, while the
        // collection request below takes page size before offset.
        if (getArguments() != null && getArguments().getBoolean("fromDetail", false)) {
            API_Game.ins().getMoreRelatedGame(getArguments().getInt("id"), getArguments().getInt("typeid"), startNum, 10, TAG,
                    new StringResponseCallback() {
                        @Override
                        public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                            // The refresh header is released before parsing, so it also stops on
                            // error responses. A failure is shown even when its body doesn't parse;
                            // it ends the load, and the error view covers only an empty list.
                            refresh_layout.refreshComplete();
                            CollectionListResult collectionListResult = new Gson().fromJson(result, CollectionListResult.class);
                            if (collectionListResult != null || ResponseResult.ResultStatus.OK != errcode) {
                                if (ResponseResult.ResultStatus.OK != errcode) {
                                    if (videoData == null || videoData.size() == 0) {
                                        emptyView.showError();
                                    }
                                    // The second argument is the flag a successful page sets from
                                    // whether it held 10 items; it is true only when a load-more
                                    // page failed, so scrolling can try that page again, and false
                                    // after a failed refresh.
                                    load_more.loadMoreFinish(false, !isRefreshing);
                                    DMG.showToast(RT.getErrorMessage(errcode));
                                } else {
                                    initRequestData(collectionListResult);
                                }
                            }
                            return false;
                        }
                    });
        } else {
            // Same response handling as the related-games branch, applied to the current user's
            // collection.
            API_User.ins().myGameCollection(RT.getUser().getUid(), 10, startNum, TAG, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                    refresh_layout.refreshComplete();
                    CollectionListResult collectionListResult = new Gson().fromJson(result, CollectionListResult.class);
                    if (collectionListResult != null || ResponseResult.ResultStatus.OK != errcode) {
                        if (ResponseResult.ResultStatus.OK != errcode) {
                            if (videoData == null || videoData.size() == 0) {
                                emptyView.showError();
                            }
                            load_more.loadMoreFinish(false, !isRefreshing);
                            DMG.showToast(RT.getErrorMessage(errcode));
                        } else {
                            initRequestData(collectionListResult);
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 初始化请求数据
     */
    private void initRequestData(CollectionListResult collectionListResult) {
        // A missing or empty page ends paging. The empty state and the hidden edit button apply
        // only when nothing is held, so an empty page after a load-more keeps the existing rows.
        if (collectionListResult == null || collectionListResult.getData() == null || collectionListResult.getData().getList() == null ||
                collectionListResult.getData().getList().size() == 0) {
            load_more.loadMoreFinish(false, false);
            if (videoData == null || videoData.size() == 0) {
                emptyView.showEmpty();
                if (getActivity() != null && getActivity() instanceof CollectionActivity) {
                    ((CollectionActivity) getActivity()).setEditVisible(false);
                }
            }
        } else {
            // Lets the host show its edit button now that there is something to edit.
            if (getActivity() != null && getActivity() instanceof CollectionActivity) {
                ((CollectionActivity) getActivity()).setEditVisible(true);
            }
            emptyView.showContent();
            int pos;
            if (videoData == null) {
                videoData = new ArrayList<>();
            }
            // Old items are cleared only on this non-empty path, so a refresh that returns an
            // empty page goes through the branch above and leaves them shown.
            if (isRefreshing) {
                videoData.clear();
            }
            if (videoData == null) {
                pos = 0;
            } else {
                // Index of the first new row, needed for the range insert below.
                pos = videoData.size();
            }
            videoData.addAll(collectionListResult.getData().getList());
            // Example: 10 items held and a page of 10 arrives, so startNum becomes 20 and the next
            // request starts there.
            startNum = videoData.size();
            // A refresh or first load with a 10-item page always yields 10 or fewer items and goes
            // through updateData; a later page instead notifies only its range, for example pos 10
            // and count 10 when the list grows from 10 to 20.
            if (videoData.size() <= 10) {
                videoAdapter.updateData(videoData);
            } else {
                videoAdapter.notifyItemRangeInserted(pos, collectionListResult.getData().getList().size());
            }
            // More pages are expected only when the page was full: 10 items keeps load-more on,
            // while 7 ends it.
            load_more.loadMoreFinish(false, collectionListResult.getData().getList().size() == 10);
        }
    }

    @Override
    public void changeEditState(boolean isEdit) {
        this.isEdit = isEdit;
        // Every row is rebound so each one switches between its download button and checkbox.
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void doEditVisible() {
        if (getActivity() != null) {
            // Lets the host ask again whether its edit button should be visible, using the current
            // item count.
            if (videoData == null || videoData.size() == 0) {
                ((CollectionActivity) getActivity()).setEditVisible(false);
            } else {
                ((CollectionActivity) getActivity()).setEditVisible(true);
            }
        }
    }

    @Override
    public void doDeleteAction() {
        // Gathers the gids of checked rows into a comma-joined string and keeps the matching
        // items, so only rows checked at send time are removed when the reply arrives.
        StringBuilder gids = new StringBuilder();
        final List<CollectionListResult.Item.History> temp = new ArrayList<>();
        for (CollectionListResult.Item.History data : videoData) {
            if (data.isCheck) {
                gids.append(data.getGid()).append(",");
                temp.add(data);
            }
        }
        if (gids.length() != 0) {
            // Drops the trailing comma: checked gids 3 and 8 give "3,8," and then "3,8". With
            // nothing checked no request is sent.
            String gidStr = gids.substring(0, gids.length() - 1);
            // The loading dialog is hidden on any response, success or failure.
            showLoadingDialog();
            API_User.ins().deleteGameCollection(RT.getUser().getUid(), gidStr, TAG, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String data, int errCode, String errMsg, int id, boolean formCache) {
                    hideLoadingDialog();
                    if (ResponseResult.ResultStatus.OK != errCode) {
                        DMG.showToast(RT.getErrorMessage(errCode));
                    } else {
                        // The list keeps its rows on failure and only shows the error text as a
                        // toast.
                        videoData.removeAll(temp);
                        // Shrinking the offset keeps the next load-more from skipping games that
                        // moved up on the server after the deletion.
                        startNum = videoData.size();
                        videoAdapter.updateData(videoData);
                        // When the last item is deleted, the empty state shows, the edit button is
                        // hidden and the host's changeEdit is called.
                        if (videoData.size() == 0) {
                            emptyView.showEmpty();
                            if (getActivity() != null && getActivity() instanceof CollectionActivity) {
                                ((CollectionActivity) getActivity()).setEditVisible(false);
                                ((CollectionActivity) getActivity()).changeEdit();
                            }
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Clearing the flag makes initRequestData append the page instead of replacing the list.
        isRefreshing = false;
        loadListApi();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull starts a refresh only when the recycler view can't scroll further up.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, rv_home, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Starts again from offset 0; because isRefreshing is set, a non-empty result replaces the
        // list.
        isRefreshing = true;
        startNum = 0;
        loadListApi();
    }

    /**
     * Binds History items to game rows; the fragment's isEdit decides whether each row offers a
     * download button or a checkbox tied to the item's isCheck flag.
     */
    public class GameListAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, CollectionListResult.Item.History> {
        /**
         * Holds the most recent confirmation dialog so its button handlers can dismiss it; each
         * download tap replaces it.
         */
        private NormalDialog dialog1;

        public GameListAdapter(List<CollectionListResult.Item.History> mDataList) {
            super(mDataList);
        }

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseRecyclerViewHolder holder = new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_game_item, null));
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, final CollectionListResult.Item.History data, CollectionListResult.Item.History preData) {
            if (data != null) {
                final VideoViewHolder rootView = (VideoViewHolder) holder;
                rootView.name.setText(data.getTitle());
                rootView.des.setText(RT.getString(R.string.tag_pre, data.getTags()) +
                        " / " + RT.getString(R.string.size_pre, data.getGameSize()));
                // The icon is loaded only when this recycled view last showed a different URL or
                // none, so rebinding the same item does not restart the image load; the tag is
                // then set to the current URL.
                if (rootView.avatar.getTag() == null || (rootView.avatar.getTag() instanceof String && !TextUtils.equals((String) rootView.avatar.getTag(), data.getGameIcon()))) {
                    BitmapLoader.ins().loadImage(data.getGameIcon(), R.drawable.ic_def_colum_cover, rootView.avatar);
                }
                rootView.avatar.setTag(data.getGameIcon());
                rootView.down.setVisibility(isEdit ? View.GONE : View.VISIBLE);
                rootView.check.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                if (isEdit) {
                    // The listener is removed before setChecked so that setting the state of a
                    // recycled view doesn't write into the item it previously showed; a new
                    // listener bound to this item is attached afterwards.
                    rootView.check.setOnCheckedChangeListener(null);
                    rootView.check.setChecked(data.isCheck);
                    rootView.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            data.isCheck = isChecked;
                        }
                    });
                } else {
                    // Colour and text are set again on each bind because the view may be recycled.
                    rootView.down.setTextColor(getResources().getColor(R.color.text_black_80));
                    rootView.down.setText("下载");
                    rootView.down.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirms the download by name before anything is opened or reported.
                            dialog1 = new NormalDialog(getActivity());
                            dialog1.style(1)
                                    .title("提示")
                                    .content("是否下载“" + data.getTitle() + "”？")
                                    .btnText("是", "否")
                                    .showAnim(new ZoomInEnter())
                                    .dismissAnim(new ZoomInExit())
                                    .show();

                            // The left button is the confirming one: it opens the game's Android
                            // download URL, reports the download for this gid, then closes the
                            // dialog; the right button only closes it.
                            dialog1.setOnBtnClickL(new OnBtnClickL() {//left btn click listener
                                @Override
                                public void onBtnClick() {
                                    UriUtil.startWebForDown(getActivity(), data.getAndroidDownurl());
                                    DownloadVideoApi(data.getGid());
                                    dialog1.dismiss();
                                }
                            }, new OnBtnClickL() {//right btn click listener
                                @Override
                                public void onBtnClick() {
                                    dialog1.dismiss();
                                }
                            });
                        }
                    });
                }
            }
        }

        /**
         * Reports a download of the given game to the server; only a failure is shown, as a toast,
         * and success is silent.
         */
        private void DownloadVideoApi(int gid) {
            API_Game.ins().downloadGame(gid, TAG, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String data, int errCode, String errMsg, int id, boolean formCache) {
                    if (ResponseResult.ResultStatus.OK != errCode) {
                        DMG.showToast(RT.getErrorMessage(errCode));
                    }
                    return false;
                }
            });
        }

        /**
         * Holds the cover, name, description, download and checkbox views of one cell_game_item
         * row so binding does not look them up again.
         */
        class VideoViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
            public RoundedImageView avatar;
            public TextView name;
            public TextView des;
            public TextView down;
            public CheckBox check;

            public VideoViewHolder(View itemView) {
                super(itemView);
                this.avatar = (RoundedImageView) itemView.findViewById(R.id.game_cover);
                this.name = (TextView) itemView.findViewById(R.id.game_name);
                this.des = (TextView) itemView.findViewById(R.id.game_des);
                this.down = (TextView) itemView.findViewById(R.id.game_donw);
                this.check = (CheckBox) itemView.findViewById(R.id.game_check);
            }
        }
    }
}
