/*
 * Shows a paged list of collected videos, ten per request, with pull-to-refresh, auto load-more,
 * and an edit mode for batch deletion. When the arguments carry fromDetail, pages come from the
 * related-video API for the given id and typeid; otherwise they come from the current user's video
 * collection. Every response goes through initRequestData, which either appends to videoData or
 * replaces it when isRefreshing is set, and then moves startNum to the list size. The host
 * activity drives changeEditState, doDeleteAction and doEditVisible, and the fragment calls back
 * setEditVisible and changeEdit on CollectionActivity.
 */
package com.aldano.vr.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.businessutil.ViewGT;
import com.aldano.vr.server.api.API_User;
import com.aldano.vr.server.api.API_Video;
import com.aldano.vr.server.entry.CollectionListResult;
import com.aldano.vr.server.entry.ResponseResult;
import com.aldano.vr.ui.activity.CollectionActivity;
import com.aldano.vr.ui.view.EmptyLayout;
import com.aldano.vr.ui.view.MyItemAnimator;
import com.aldano.vr.ui.view.VedioItemView;
import com.aldano.vr.util.DMG;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own refresh handler and load-more handler, so pull, scroll-to-end and the retry
 * button all end in loadListApi.
 */
public class CollectionVideoFragment extends CollectionFragment implements View.OnClickListener, PtrHandler, LoadMoreHandler {
    private static final String TAG = "CollectionVideoFragment";
    private View rootView;
    private PtrClassicFrameLayout refresh_layout;
    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView rv_home;
    private EmptyLayout emptyView;
    private CollectionListAdapter videoAdapter;
    /**
     * Starts null and is created on the first non-empty page. The same list object is then passed
     * to the adapter and edited in place.
     */
    private List<CollectionListResult.Item.History> videoData;
    /**
     * When true, the next successful page replaces videoData instead of appending, and the
     * full-screen loading view is not shown.
     */
    private boolean isRefreshing = false;
    /**
     * Offset of the next page request. After each success or delete it equals the number of held
     * items.
     */
    private int startNum = 0;
    private boolean isEdit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views and listeners are built once and the same rootView is returned on later calls.
        // onDestroyView detaches it so it can be attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_collection_video,container,false);
            refresh_layout = ((PtrClassicFrameLayout)rootView.findViewById(R.id.refresh_layout));
            load_more = ((LoadMoreRecycleViewContainer)rootView.findViewById(R.id.load_more));
            rv_home =(WrapRecyclerView) rootView.findViewById(R.id.rv_home);
            rv_home.setItemAnimator(new MyItemAnimator());
            refresh_layout.disableWhenHorizontalMove(true);
            refresh_layout.setPtrHandler(this);
            load_more.useDefaultFooter(View.GONE);
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);

            emptyView = new EmptyLayout(getActivity(), refresh_layout);
            emptyView.setLoadingText("");
            emptyView.setErrorButtonShow(true);
            emptyView.setErrorButtonText(getString(R.string.def_empty_button_retry));
            emptyView.setErrorButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A network type of 0 is treated as no connection. Only a toast is shown, and
                    // no request is made.
                    if (NetUtils.getNetWorkType(getActivity()) == 0) {
                        DMG.showToast(RT.getString(R.string.error_net_error));
                    } else {
                        emptyView.showLoading();
                        // Retry behaves like a pull refresh: offset 0, and the result replaces the
                        // list.
                        isRefreshing = true;
                        startNum = 0;
                        loadListApi();
                    }
                }
            });
        }
        // Unlike the views above, the layout manager, adapter and click listener are rebuilt on
        // every onCreateView, and the adapter is given the videoData held at that moment.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_home.setLayoutManager(layoutManager);
        videoAdapter = new CollectionListAdapter(videoData);
        rv_home.setAdapter(videoAdapter);
        videoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long itemId) {
                // In edit mode a tap does not open the video page.
                if(!isEdit) {
                    // The tapped row's cover view is passed as the shared element of the
                    // transition.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            getActivity(), view.findViewById(R.id.cvi_cover), "shareName");
                    ViewGT.gotoVideoPage(getActivity(), videoData.get(position).getVid(), videoData.get(position).getTypeId(), videoData.get(position).getVideoPoster(), videoData.get(position).getUploadStatus(), options);
                }
            }
        });

        // Without a connection the error view with its retry button is shown, and no request is
        // sent.
        if (NetUtils.getNetWorkType(getActivity()) == 0) {
            emptyView.setErrorText(RT.getString(R.string.error_net_error));
            emptyView.showError();
        } else {
            loadListApi();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Android allows a view only one parent, so the cached root must be removed before it is
        // attached again.
        if (rootView != null){
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * 请求页面数据
     */
    private void loadListApi() {
        // The full-screen loading view appears only for a non-refresh load while no rows are held.
        // A pull refresh shows its own header instead.
        if (!isRefreshing) {
            if (videoData == null || videoData.size() == 0) {
                emptyView.showLoading();
            }
        }

        // The two APIs take their paging values in different order: getMoreRelatedVideo(id,
        // typeid, offset, count) versus myVideoCollection(uid, count, offset).
        if (getArguments() != null && getArguments().getBoolean("fromDetail",false)){
            API_Video.ins().getMoreRelatedVideo(getArguments().getInt("id"), getArguments().getInt("typeid"),startNum, 10, TAG, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                    // Called on every response, whatever its outcome, so a pending pull header
                    // always closes.
                    refresh_layout.refreshComplete();
                    CollectionListResult listResult = new Gson().fromJson(result, CollectionListResult.class);
                    // A failure is shown even when its body doesn't parse. It ends the load, and the
                    // error view covers only an empty list.
                    if (listResult != null || ResponseResult.ResultStatus.OK != errcode) {
                        if (ResponseResult.ResultStatus.OK != errcode) {
                            if (videoData == null || videoData.size() == 0) {
                                emptyView.showError();
                            }
                            // The second argument is !isRefreshing: true after a failed load-more,
                            // false after a failed refresh.
                            load_more.loadMoreFinish(false, !isRefreshing);
                            DMG.showToast(RT.getErrorMessage(errcode));
                        } else {
                            initRequestData(listResult);
                        }
                    }
                    return false;
                }
            });
        }else {
            // Same response handling as the related-video branch above.
            API_User.ins().myVideoCollection(RT.getUser().getUid(), 10, startNum, TAG, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                    refresh_layout.refreshComplete();
                    CollectionListResult listResult = new Gson().fromJson(result, CollectionListResult.class);
                    if (listResult != null || ResponseResult.ResultStatus.OK != errcode) {
                        if (ResponseResult.ResultStatus.OK != errcode) {
                            if (videoData == null || videoData.size() == 0) {
                                emptyView.showError();
                            }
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
    }

    private void initRequestData(CollectionListResult listResult) {
        // Only a page with at least one item takes this branch. A null result, null data or an
        // empty list falls to the else.
        if (listResult != null && listResult.getData() != null && listResult.getData().getList() != null && listResult.getData().getList().size() != 0) {
            if (getActivity() instanceof CollectionActivity){
                ((CollectionActivity)getActivity()).setEditVisible(true);
            }
            emptyView.showContent();
            if (videoData == null) {
                videoData = new ArrayList<>();
            }
            if (isRefreshing) {
                videoData.clear();
            }
            // Taken before addAll, so it is the index of the first new row. For example, with 10
            // held and 10 arriving, position is 10, the size and startNum become 20, and 10 rows
            // are inserted from index 10.
            int position = videoData == null ? 0 : videoData.size();
            videoData.addAll(listResult.getData().getList());
            startNum = videoData.size();
            // Up to one page, the whole list is handed to the adapter. Past that, the rows from
            // position on are notified as inserted.
            if (videoData.size() <= 10) {
                videoAdapter.updateData(videoData);
            } else {
                videoAdapter.notifyItemRangeInserted(position, listResult.getData().getList().size());
            }
            // More pages are expected only when this page came back full. For example, 7 items
            // ends loading.
            load_more.loadMoreFinish(false, listResult.getData().getList().size() == 10);
        } else {
            // An empty page stops load-more. The empty view and hidden edit button apply only when
            // nothing is held, so an empty later page keeps the existing rows.
            load_more.loadMoreFinish(false, false);
            if (videoData == null || videoData.size() == 0) {
                emptyView.showEmpty();
                if (getActivity() instanceof CollectionActivity){
                    ((CollectionActivity)getActivity()).setEditVisible(false);
                }
            }
        }
    }

    @Override
    public void changeEditState(boolean isEdit){
         // onBindViewHolder reads isEdit, so every row must be rebound to switch its mode.
         this.isEdit = isEdit;
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void doDeleteAction() {
        // Gathers the checked items. For example, vids 5 and 8 build "5,8,", which the
        // trailing-comma trim turns into "5,8". temp keeps the same objects so they can be removed
        // after the server confirms.
        StringBuilder sb = new StringBuilder();
        final List<CollectionListResult.Item.History> temp = new ArrayList<>();
        for (CollectionListResult.Item.History data : videoData){
            if (data.isCheck){
                sb.append(data.getVid()).append(",");
                temp.add(data);
            }
        }

        // With nothing checked, no request is sent and no dialog is shown.
        if (sb.length() != 0){
            String ids = sb.substring(0,sb.length()-1);
            showLoadingDialog();
            API_User.ins().deleteVideoCollection(RT.getUser().getUid(), ids, TAG, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                    hideLoadingDialog();
                    if (ResponseResult.ResultStatus.OK != errcode) {
                        DMG.showToast(RT.getErrorMessage(errcode));
                    } else{
                        // The list changes only after a successful response; a failure just shows
                        // a toast. startNum is lowered to the new size so the next page offset
                        // counts the removed rows.
                        videoData.removeAll(temp);
                        startNum = videoData.size();
                        videoAdapter.updateData(videoData);
                        // Once the last item is deleted, the empty view shows, the edit button is
                        // hidden and the activity's changeEdit is called.
                        if (videoData.size() == 0){
                            emptyView.showEmpty();
                            if (getActivity() instanceof CollectionActivity){
                                ((CollectionActivity)getActivity()).setEditVisible(false);
                                ((CollectionActivity)getActivity()).changeEdit();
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
        // Appends the page starting at the current startNum.
        isRefreshing = false;
        loadListApi();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Checks rv_home rather than the content argument, so a pull starts only when the list
        // cannot scroll further up.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, rv_home, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Restarts paging at 0. The response replaces the list.
        isRefreshing = true;
        startNum = 0;
        loadListApi();
    }

    @Override
    public void doEditVisible() {
        // Nothing is done when the host is not a CollectionActivity. Otherwise edit is visible
        // only while rows are held.
        if (getActivity() == null || !(getActivity() instanceof CollectionActivity)){
            return;
        }
        if (videoData == null || videoData.size() == 0){
            ((CollectionActivity)getActivity()).setEditVisible(false);
        }else{
            ((CollectionActivity)getActivity()).setEditVisible(true);
        }
    }

    /**
     * Binds History items to cell_video rows. The base class also hands over the previous item as
     * preData.
     */
    class CollectionListAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, CollectionListResult.Item.History> {
        public CollectionListAdapter(List<CollectionListResult.Item.History> mDataList) {
            super(mDataList);
        }

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the cell is not attached here.
            BaseRecyclerViewHolder holder = new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_video, null));
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, CollectionListResult.Item.History data, CollectionListResult.Item.History preData) {
            // isEdit is passed on so the row draws its edit state, and preData is passed beside
            // the current item.
            if (data != null) {
                ((VideoViewHolder) holder).vedioItemView.loadCollection(isEdit,data, preData);
            }

        }

        class VideoViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
            public VedioItemView vedioItemView;

            public VideoViewHolder(View itemView) {
                super(itemView);
                // The row's VedioItemView is the view with id iv_cover in cell_video.
                vedioItemView = (VedioItemView) itemView.findViewById(R.id.iv_cover);
            }
        }
    }
}
