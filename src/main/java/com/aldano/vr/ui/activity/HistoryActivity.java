/*
 * Shows the signed-in user's watch history as a paged list with pull-to-refresh, automatic
 * load-more and an edit mode for deleting checked entries. Every fetch goes through historyApi,
 * which asks for 10 items starting at startNum, and a successful reply goes to initRequestData,
 * which either replaces or appends to mData depending on isRefreshing. Refresh and the error-retry
 * button set isRefreshing and reset startNum to 0 before fetching, while load-more clears
 * isRefreshing so the page is appended. changeEdit flips isEdit, which both the item click handler
 * and the row binding read, and deleteHistory removes the checked rows from the server and from
 * mData.
 */
package com.aldano.vr.ui.activity;

import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.net.StringResponseCallback;
import com.aldano.library.util.NetUtils;
import com.aldano.library.widget.RippleView;
import com.aldano.library.widget.loadmore.LoadMoreContainer;
import com.aldano.library.widget.loadmore.LoadMoreHandler;
import com.aldano.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.recycle.WrapRecyclerView;
import com.aldano.library.widget.refresh.PtrClassicFrameLayout;
import com.aldano.library.widget.refresh.PtrDefaultHandler;
import com.aldano.library.widget.refresh.PtrFrameLayout;
import com.aldano.library.widget.refresh.PtrHandler;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.businessutil.ViewGT;
import com.aldano.vr.server.api.API_User;
import com.aldano.vr.server.entry.ResponseResult;
import com.aldano.vr.server.entry.WatchHistoryListResult;
import com.aldano.vr.ui.view.EmptyLayout;
import com.aldano.vr.ui.view.MyItemAnimator;
import com.aldano.vr.ui.view.VedioItemView;
import com.aldano.vr.util.DMG;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity  extends BaseActivity implements PtrHandler, LoadMoreHandler, RippleView.OnRippleCompleteListener{
    private static final String TAG = "HistoryActivity";

    private PtrClassicFrameLayout refresh_layout;
    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView rv_home;
    private HistoryListAdapter adapter;
    private EmptyLayout emptyView;
    private TextView historyEdit;
    private TextView historyOk;

    /**
     * Edit mode flag: while true, item clicks do not open the video, and rows are bound with edit
     * state.
     */
    private boolean isEdit = false;

    /**
     * Starts as null and is only created on the first non-empty reply, so every reader checks for
     * null before size.
     */
    private List<WatchHistoryListResult.Item.History> mData;
    /**
     * True for a full reload, where the next successful reply replaces mData instead of appending
     * to it.
     */
    private boolean isRefreshing = false;
    /**
     * Offset sent with the next request; it is kept equal to mData.size() after each load or
     * delete.
     */
    private int startNum = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    public void initView() {

        refresh_layout = (PtrClassicFrameLayout) findViewById(R.id.refresh_layout);
        load_more = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        rv_home = (WrapRecyclerView) findViewById(R.id.rv_home);
        rv_home.setItemAnimator(new MyItemAnimator());

        // Horizontal swipes do not start a pull-to-refresh.
        refresh_layout.disableWhenHorizontalMove(true);
        refresh_layout.setPtrHandler(this);

        // The footer view is hidden, and the next page is requested automatically through
        // onLoadMore when the list end is reached.
        load_more.useDefaultFooter(View.GONE);
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);

        emptyView = new EmptyLayout(this, refresh_layout);
        emptyView.setLoadingText("");
        emptyView.setErrorButtonShow(true);
        emptyView.setErrorButtonText(getString(R.string.def_empty_button_retry));
        emptyView.setErrorButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A network type of 0 is handled as no connection: only a toast is shown and no
                // request is sent.
                if (NetUtils.getNetWorkType(HistoryActivity.this) == 0) {
                    DMG.showToast(RT.getString(R.string.error_net_error));
                } else {
                    emptyView.showLoading();
                    // A retry behaves like a pull-to-refresh: it reloads from offset 0 and
                    // replaces the list.
                    isRefreshing = true;
                    startNum = 0;
                    historyApi();
                }
            }
        });

        historyEdit = (TextView)findViewById(R.id.history_edit);
        ((RippleView)findViewById(R.id.history_edit_ripple)).setOnRippleCompleteListener(this);
        historyOk = (TextView)findViewById(R.id.history_ok);
        ((RippleView)findViewById(R.id.history_ok_ripple)).setOnRippleCompleteListener(this);

        ((RippleView)findViewById(R.id.history_icon)).setOnRippleCompleteListener(this);

    }

    @Override
    public void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // 设置RecyclerView 布局
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_home.setLayoutManager(layoutManager);
        // mData is still null here; rows are supplied later through updateData.
        adapter = new HistoryListAdapter(mData);
        rv_home.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, long id) {
                // In edit mode a tap is left for the row's own check handling, so no video page
                // opens.
                if(!isEdit) {
                    // The cover view is shared with the next screen under the transition name
                    // "shareName".
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(HistoryActivity.this, v.findViewById(R.id.cvi_cover), "shareName");
                    ViewGT.gotoVideoPage(HistoryActivity.this, mData.get(position).getVid(), mData.get(position).getVid(),
                            mData.get(position).getVideoPoster(), mData.get(position).getUploadStatus(), options);
                }
            }
        });

        // With no network the error view is shown at once and no first request is made.
        if(NetUtils.getNetWorkType(this) == 0) {
            emptyView.setErrorText(RT.getString(R.string.error_net_error));
            emptyView.showError();
        }else {
            historyApi();
        }

    }

    private void historyApi() {
        // The full-screen loading view is shown only for a first load with nothing on screen; a
        // pull-to-refresh already shows its own header.
        if(!isRefreshing && (mData == null || mData.size() == 0))
            emptyView.showLoading();

        API_User.ins().watchHistory(RT.getUser().getUid(), 10,
                startNum, TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                // The refresh header is closed on every reply, whether it succeeded or failed.
                refresh_layout.refreshComplete();
                WatchHistoryListResult listResult = new Gson().fromJson(result, WatchHistoryListResult.class);
                if (listResult != null || ResponseResult.ResultStatus.OK != errcode) {
                    if (ResponseResult.ResultStatus.OK != errcode) {
                        // The error view replaces the list only when there is nothing to keep on
                        // screen.
                        if (mData == null || mData.size() == 0)
                            emptyView.showError();
                        // A failed page load passes true as the last flag, so load-more stays
                        // possible; a failed refresh passes false.
                        load_more.loadMoreFinish(false, !isRefreshing);
                        DMG.showToast(RT.getErrorMessage(errcode));
                    } else {
                        initRequestData(listResult);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Sends the vids of all checked rows as one comma-separated string, for example checked vids 5
     * and 9 give "5,9" once the trailing comma is trimmed. If nothing is checked the builder stays
     * empty and no request is made. On success the same row objects collected in temp are removed
     * from mData.
     */
    private void deleteHistory() {
        StringBuilder sb = new StringBuilder();
        final List<WatchHistoryListResult.Item.History> temp = new ArrayList<>();
        for (WatchHistoryListResult.Item.History data : mData) {
            if(data.isCheck){
                sb.append(data.getVid()).append(",");
                temp.add(data);
            }
        }
        if(sb.length() != 0) {
            String ids = sb.substring(0, sb.length() - 1);
            showLoadingDialog();
            API_User.ins().deleteHistory(RT.getUser().getUid(), ids, TAG, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                    hideLoadingDialog();
                    if (ResponseResult.ResultStatus.OK != errcode) {
                        DMG.showToast(RT.getErrorMessage(errcode));
                    } else {
                        mData.removeAll(temp);
                        // The next page offset moves back by the number of deleted rows, so the
                        // server's paging lines up with what is left.
                        startNum = mData.size();
                        adapter.updateData(mData);
                        // When the last row is deleted, edit mode is left and the edit button is
                        // hidden, because there is nothing left to edit.
                        if(mData.size() == 0){
                            changeEdit();
                            historyEdit.setVisibility(View.GONE);
                            findViewById(R.id.history_edit_ripple).setVisibility(View.GONE);
                            emptyView.showEmpty();
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        switch (rippleView.getId()){
            case R.id.history_icon:
                finish();
                break;
            case R.id.history_edit_ripple:
                // The adapter is redrawn so every row is bound again with the new isEdit value.
                changeEdit();
                adapter.notifyDataSetChanged();
                break;
            case R.id.history_ok_ripple:
                deleteHistory();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * An empty or missing list ends load-more, and shows the empty view only if nothing is already
     * on screen. Otherwise the page is merged into mData: for example, with 10 rows shown and 10
     * more arriving, position is 10, mData grows to 20, startNum becomes 20 and only rows 10 to 19
     * are announced as inserted.
     */
    private void initRequestData(WatchHistoryListResult listResult) {
        if (listResult == null || listResult.getData() == null || listResult.getData().getList() == null
                || listResult.getData().getList().size() == 0) {
            load_more.loadMoreFinish(false, false);
            if(mData == null || mData.size() == 0)
                emptyView.showEmpty();
        } else {
            // Data exists, so the edit controls are shown again; they may have been hidden after
            // deleting every row.
            historyEdit.setVisibility(View.VISIBLE);
            findViewById(R.id.history_edit_ripple).setVisibility(View.VISIBLE);

            emptyView.showContent();

            if (mData == null)
                mData = new ArrayList<>();
            // A refresh clears the old rows here, just before the new first page is added.
            if (isRefreshing) {
                mData.clear();
            }
            int position = mData == null ? 0: mData.size();
            mData.addAll(listResult.getData().getList());
            startNum = mData.size();
            // Up to 10 rows (a first page or a refresh) are handed over with updateData; larger
            // lists announce only the new range.
            if (mData.size() <= 10) {
                adapter.updateData(mData);
            } else {
                adapter.notifyItemRangeInserted(position, listResult.getData().getList().size());
            }
            // More pages are expected only when a full page of 10 came back; for example, 7 items
            // end paging.
            load_more.loadMoreFinish(false, listResult.getData().getList().size() == 10);
        }
    }
    /**
     * Toggles edit mode and updates the edit button's label and the visibility of the delete
     * button to match. It does not redraw the rows; callers do that when needed.
     */
    private void changeEdit(){
        isEdit = !isEdit;
        historyEdit.setText(isEdit?RT.getString(R.string.history_cancel):RT.getString(R.string.history_edit));
        historyOk.setVisibility(isEdit?View.VISIBLE:View.GONE);
        findViewById(R.id.history_ok_ripple).setVisibility(isEdit?View.VISIBLE:View.GONE);
    }
    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        isRefreshing = false;
        historyApi();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // The list view, rather than the content argument, decides whether a pull-down may start a
        // refresh, so this only happens when the list is scrolled to the top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, rv_home, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        isRefreshing = true;
        startNum = 0;
        historyApi();
    }

    /**
     * Binds every history row to the cell_video layout. The row view receives the current isEdit,
     * the item and the item before it.
     */
    class HistoryListAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, WatchHistoryListResult.Item.History> {
        public HistoryListAdapter(List<WatchHistoryListResult.Item.History> mDataList) {
            super(mDataList);
        }

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseRecyclerViewHolder holder;
            holder = new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_video, null));
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, WatchHistoryListResult.Item.History data, WatchHistoryListResult.Item.History preData) {
            if (data != null) {
                VedioItemView vedioItemView = (VedioItemView) ((VideoViewHolder)holder).itemView.findViewById(R.id.iv_cover);
                vedioItemView.loadHistory(isEdit, data, preData);
            }
        }

        class VideoViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
            public VideoViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

}
