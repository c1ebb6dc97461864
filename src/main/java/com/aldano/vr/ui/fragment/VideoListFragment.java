/*
 * Shows a paged video list with pull-to-refresh, automatic load-more and an overlay for loading,
 * error and empty states. The server endpoint is chosen from the "fragment_type" argument and the
 * category from "typeid". Pull-to-refresh, the retry button and load-more all call videoListApi,
 * which fetches ten items from offset startNum. isRefreshing then tells initRequestVideo whether
 * to replace the list or append to it. Arguments must be set before the first request, since
 * videoListApi reads them without a null check.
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
import com.aldano.library.base.BaseFragment;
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
import com.aldano.vr.server.api.API_HomePage;
import com.aldano.vr.server.entry.ResponseResult;
import com.aldano.vr.server.entry.VideoResult;
import com.aldano.vr.ui.adapter.VideoListAdapter;
import com.aldano.vr.ui.view.EmptyLayout;
import com.aldano.vr.ui.view.MyItemAnimator;
import com.aldano.vr.util.DMG;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :视频列表页
 */

public class VideoListFragment extends BaseFragment implements PtrHandler, LoadMoreHandler {
    private static final String TAG = "VideoListFragment";
    /**
     * 视频
     */
    public static final int TYPE_VIDEO_LIST = 0;
    /**
     * 热播视频
     */
    public static final int TYPE_HOT_VIDEO_LIST = 1;

    /**
     * Kept across view recreation, so returning to the fragment reuses the same view and loaded
     * list instead of fetching again.
     */
    private View rootView;
    private PtrClassicFrameLayout refresh_layout;
    private LoadMoreRecycleViewContainer load_more;
    private WrapRecyclerView rv_home;
    private EmptyLayout emptyView;
    private VideoListAdapter videoAdapter;
    /**
     * Every item loaded so far, in server order. Its size is the offset for the next page, and
     * item clicks look videos up in it by position. It stays null until the first non-empty page
     * arrives.
     */
    private List<VideoResult.Item.Video> videoData;
    /**
     * True when the next response should replace the list (pull-to-refresh or retry), false when
     * it should append (load-more or first load).
     */
    private boolean isRefreshing = false;
    /**
     * Offset sent with each request; it is reset to 0 on refresh and set to the list size after
     * each non-empty page.
     */
    private int startNum = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A cached view is detached from its previous parent before being returned, since a view
        // can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_video_list, container, false);

        refresh_layout = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh_layout);
        load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
        rv_home = (WrapRecyclerView) rootView.findViewById(R.id.rv_home);
        rv_home.setItemAnimator(new MyItemAnimator());

        refresh_layout.disableWhenHorizontalMove(true);
        // Pull gestures go to checkCanDoRefresh and onRefreshBegin, and reaching the end of the
        // list goes to onLoadMore.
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
                // 0 表示无网络
                if (NetUtils.getNetWorkType(getActivity()) == 0) {
                    DMG.showToast(RT.getString(R.string.error_net_error));
                } else {
                    // Retry behaves like a pull-to-refresh: the offset goes back to 0 and the list
                    // will be replaced, with the full-screen loading view shown meanwhile.
                    emptyView.showLoading();
                    isRefreshing = true;
                    startNum = 0;
                    videoListApi();
                }
            }
        });


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_home.setLayoutManager(mLayoutManager);
        videoAdapter = new VideoListAdapter(getActivity(), videoData);
        rv_home.setAdapter(videoAdapter);
        videoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, long id) {
                // The cover view is the shared element of the transition into the video page.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), itemView.findViewById(R.id.cvi_cover), "shareName");
                ViewGT.gotoVideoPage(getActivity(),
                        videoData.get(position).getVid(), videoData.get(position).getTypeId(), videoData.get(position).getVideoPoster(), videoData.get(position).getUploadStatus(), options);
            }
        });

        // With no network the first request is skipped and the error view is shown, leaving the
        // retry button to start loading.
        if (NetUtils.getNetWorkType(getActivity()) == 0) {
            emptyView.setErrorText(RT.getString(R.string.error_net_error));
            emptyView.showError();
        } else {
            videoListApi();
        }
        return rootView;
    }


    /**
     * 视频列表请求
     */
    private void videoListApi() {
        // The full-screen loading view appears only for a non-refresh load while the list is
        // empty. A refresh shows the pull header instead, and a load-more keeps the list visible.
        if (!isRefreshing) {
            if (videoData == null || videoData.size() == 0) {
                emptyView.showLoading();
            }
        }

        // Type 0, which is also the default when the key is absent, uses the general list and type
        // 1 the column list; any other value sends no request. Both endpoints ask for 10 items
        // from startNum.
        if (this.getArguments().getInt("fragment_type", 0) == 0) {//视频
            API_HomePage.ins().getVideoList(getArguments().getInt("typeid"), startNum, 10, TAG, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                    // The pull header is closed on every response, success or not.
                    refresh_layout.refreshComplete();
                    VideoResult responseBean = new Gson().fromJson(result, VideoResult.class);
                    // A failure is shown even when its body doesn't parse. It ends the load, and the
                    // error view covers only an empty list.
                    if (null != responseBean || ResponseResult.ResultStatus.OK != errcode) {
                        if (ResponseResult.ResultStatus.OK != errcode) {
                            if (null == videoData || 0 == videoData.size()) {
                                emptyView.showError();
                            }
                            // The second flag is true after a failed load-more and false after a
                            // failed refresh; on success initRequestVideo sets it from whether a
                            // full page arrived.
                            load_more.loadMoreFinish(false, !isRefreshing);
                            DMG.showToast(RT.getErrorMessage(errcode));
                        } else {
                            initRequestVideo(responseBean);
                        }
                    }
                    return false;
                }
            });

        } else if (this.getArguments().getInt("fragment_type", 0) == 1) {//热播
            API_HomePage.ins().getColumnVideoList(getArguments().getInt("typeid"), startNum, 10, TAG, new StringResponseCallback() {
                @Override
                public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                    refresh_layout.refreshComplete();
                    VideoResult responseBean = new Gson().fromJson(result, VideoResult.class);
                    // Same handling as the general list above.
                    if (null != responseBean || ResponseResult.ResultStatus.OK != errcode) {
                        if (ResponseResult.ResultStatus.OK != errcode) {
                            if (null == videoData || 0 == videoData.size()) {
                                emptyView.showError();
                            }
                            load_more.loadMoreFinish(false, !isRefreshing);
                            DMG.showToast(RT.getErrorMessage(errcode));
                        } else {
                            initRequestVideo(responseBean);
                        }
                    }
                    return false;
                }
            });
        }

    }

    /**
     * 数据加载
     */
    private void initRequestVideo(VideoResult responseBean) {
        // A null body, null data, null list or zero-length page all count as no further items.
        if (null != responseBean && null != responseBean.getData() && null != responseBean.getData().getList() && 0 != responseBean.getData().getList().size()) {
            emptyView.showContent();
            if (null == videoData) {
                videoData = new ArrayList<>();
            }
            // Old items are dropped only once a non-empty page has arrived, so a failed or empty
            // refresh keeps the current list.
            if (isRefreshing) {
                videoData.clear();
            }
            int startIndex = 0;
            if (null == videoData) {
                startIndex = 0;
            } else {
                // Position where the new items will start, taken before appending.
                startIndex = videoData.size();
            }

            videoData.addAll(responseBean.getData().getList());
            startNum = videoData.size();

            // With up to ten items the adapter gets the whole list again; beyond that only the
            // appended range is announced. For a second full page, for example, startIndex is 10
            // and the list size 20, so items 10 to 19 are inserted.
            if (videoData.size() <= 10) {
                videoAdapter.updateData(videoData);
            } else {
                videoAdapter.notifyItemRangeInserted(startIndex, responseBean.getData().getList().size());
            }
            // More is expected only when this page was full: 10 items keep auto load-more on,
            // while 7 end it.
            load_more.loadMoreFinish(false, responseBean.getData().getList().size() == 10);
        } else {
            load_more.loadMoreFinish(false, false);
            // An empty page after earlier pages keeps the list on screen; the empty view appears
            // only when nothing has been loaded.
            if (null == videoData || 0 == videoData.size()) {
                emptyView.showEmpty();
            }
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Append mode; startNum already equals the list size, so the next page follows on from the
        // last item.
        isRefreshing = false;
        videoListApi();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Whether the pull may start is decided for rv_home itself rather than for the passed
        // content view.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, rv_home, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Offset 0 together with replace mode means the first page replaces whatever was loaded.
        isRefreshing = true;
        startNum = 0;
        videoListApi();
    }
}
