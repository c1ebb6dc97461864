/*
 * Builds the home screen: a pull-to-refresh, auto-paging list of videos shown two per row, beneath
 * a header that holds a rotating banner and a featured-topic section. Loading runs as a chain of
 * three requests: banner, then topics, then recommended videos. Each response handler starts the
 * next request, and a failed step is skipped rather than ending the chain. Refresh and retry reset
 * the offsets and rerun the whole chain with isRefreshing set, so each handler clears its list;
 * load-more reruns only the video request and appends. The root view is cached across view
 * recreation, so widgets and data lists live as long as the fragment.
 */
package com.aldano.vr.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.aldano.library.widget.recycle.WrapRecyclerView;
import com.aldano.library.widget.refresh.PtrClassicFrameLayout;
import com.aldano.library.widget.refresh.PtrDefaultHandler;
import com.aldano.library.widget.refresh.PtrFrameLayout;
import com.aldano.library.widget.refresh.PtrHandler;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.constant.AppKey;
import com.aldano.vr.server.api.API_HomePage;
import com.aldano.vr.server.entry.BannerResult;
import com.aldano.vr.server.entry.HotDetailResult;
import com.aldano.vr.server.entry.HotResult;
import com.aldano.vr.server.entry.RecommentResult;
import com.aldano.vr.server.entry.ResponseResult;
import com.aldano.vr.server.entry.VideoInfoArrayResult;
import com.aldano.vr.server.entry.VideoResult;
import com.aldano.vr.ui.adapter.VideoList2Adapter;
import com.aldano.vr.ui.view.EmptyLayout;
import com.aldano.vr.ui.view.HomeHeadView;
import com.aldano.vr.ui.view.MyItemAnimator;
import com.aldano.vr.util.DMG;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements PtrHandler,LoadMoreHandler {
    //判断是刷新数据还是加载更多数据
    private boolean isRefreshing=false;
    private WrapRecyclerView rv_home;
    private PtrClassicFrameLayout refresh_layout;
    private LoadMoreRecycleViewContainer load_more;
    private static final String TAG = "HomeFragment";
    private VideoList2Adapter videoAdapter;
    /**
     * Adapter rows, each holding a left video and an optional right video; after each page only
     * the last row can lack its right video.
     */
    private List<VideoInfoArrayResult> videoArrayData;
    /**
     * Video list of the latest page, kept so the next page can tell whether the previous one ended
     * on a half-filled row.
     */
    private List<VideoResult.Item.Video> videoData;
    private List<BannerResult.Banner> bannerData;
    private List<HotDetailResult.Hot> subjectData;
    private HomeHeadView headView;

    private EmptyLayout emptyView;
    /**
     * Offset sent with the next topic request; it is set to the number of topics held and reset to
     * 0 on refresh or retry.
     */
    private int startHot=0;
    /**
     * Offset sent with the next video request, counting videos rather than rows; it is reset to 0
     * on refresh or retry and advanced by initRequestGame.
     */
    private int startRec=0;

    private View rootView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept after onDestroyView, so a recreated view only needs detaching from
        // its old parent; setup and the first request run once per fragment instance.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent!= null) {
                parent.removeView(rootView);
            }
        }else {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            refresh_layout = (PtrClassicFrameLayout)rootView.findViewById(R.id.refresh_layout);
            load_more = (LoadMoreRecycleViewContainer)rootView.findViewById(R.id.load_more);
            rv_home = (WrapRecyclerView)rootView.findViewById(R.id.rv_home);
            rv_home.setItemAnimator(new MyItemAnimator());

            // The header is inflated against the container but not attached, because the recycler
            // adds it itself as a header row.
            headView = (HomeHeadView) LayoutInflater.from(getActivity()).inflate(R.layout.home_head_view, container, false);
            rv_home.addHeaderView(headView);

            refresh_layout.disableWhenHorizontalMove(true);

            refresh_layout.setPtrHandler(this);
            //设置是否显示加载更多控件
            load_more.useDefaultFooter(View.GONE);
            //设置是否自动加载,为true是会自动加载数据,为false需要单击才能加载数据
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);

            //初始化加载视图
            emptyView = new EmptyLayout(getActivity(), refresh_layout);
            emptyView.setLoadingText("");
            emptyView.setErrorButtonShow(true);
            emptyView.setErrorButtonText(getString(R.string.def_empty_button_retry));
            emptyView.setErrorButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A network type of 0 is treated as no connection: the toast is shown and the
                    // error view stays up.
                    if(NetUtils.getNetWorkType(getActivity())==0){
                        DMG.showToast(RT.getString(R.string.error_net_error));
                    }else {
                        // Same reset as onRefreshBegin, so every handler in the chain replaces its
                        // data rather than appending.
                        emptyView.showLoading();
                        isRefreshing=true;
                        startRec=0;
                        startHot=0;
                        bannerApi();
                    }
                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rv_home.setLayoutManager(layoutManager);

            // The adapter is created while videoArrayData is still null; initRequestGame creates
            // the list later and hands it over through updateData.
            videoAdapter = new VideoList2Adapter(getActivity(),videoArrayData);
            rv_home.setAdapter(videoAdapter);

            // Without a connection no request is sent, and the retry button of the error view
            // starts the chain instead.
            if(NetUtils.getNetWorkType(getActivity())==0){
                emptyView.setErrorText(RT.getString(R.string.error_net_error));
                emptyView.showError();
            }else {
                bannerApi();
            }

        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 初始化焦点图数据
     * @param result
     */
    private void initRequestBanner(BannerResult result){
        // A missing banner payload still continues to topics, passing showLoad true, which reaches
        // the video step only if topics also return no data.
        if(result==null||result.getData()==null){
            hotListApi(true,false);
        }else{
            if(bannerData==null){
                bannerData=new ArrayList<>();
            }
            // On refresh the old banners are dropped; otherwise new ones are appended.
            if(isRefreshing){
                bannerData.clear();
            }
            bannerData.addAll(result.getData().getList());
            headView.setBannerData(bannerData);
            // The loop starts one second after the banner data is set; onResume and onPause also
            // start and stop it.
            headView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    headView.startLoop();
                }
            },1000);
            hotListApi(false,false);
        }
    }

    /**
     * 初始化精选专题数据
     * @param result
     */
    private void initRequestSubject(boolean showLoad,HotResult result) {
        // Missing topic data skips straight to videos and keeps the showLoad flag it was given.
        if(result==null||result.getData()==null){
            recommendListApi(showLoad,false);
        }else{
            if(subjectData==null){
                subjectData=new ArrayList<>();
            }
            if(isRefreshing){
                subjectData.clear();
            }
            subjectData.addAll(result.getData().getList());
            // The next topic request starts after the topics already held, e.g. 10 held gives
            // offset 10.
            startHot=subjectData.size();
            headView.setSubjectData(subjectData,result.getData().getCount());
            recommendListApi(false,false);
        }

    }

    /**
     * 初始化推荐视频列表数据
     * @param result
     */
    private void initRequestGame(boolean showLoad,RecommentResult result) {
        // With no videos, paging is reported as finished; the empty view appears only when
        // showLoad is set and no row exists, while a false showLoad reveals the content instead.
        if (result == null || result.getData() == null||result.getData().getVideoList()==null) {
            load_more.loadMoreFinish(false, false);
            if (showLoad) {
                if (videoArrayData == null || videoArrayData.size() == 0) {
                    emptyView.showEmpty();
                }
            } else {
                emptyView.showContent();
            }
        } else {
            emptyView.showContent();
            if (videoArrayData == null) {
                videoArrayData = new ArrayList<>();
            }
            if(isRefreshing){
                videoArrayData.clear();
            }
            // Row count before this page, used below as the first inserted position.
            int preSizeI=videoArrayData==null?0:videoArrayData.size();
            // 刷新时列表已清空，不再与上一页的最后一行合并
            int preSize=(videoData==null||isRefreshing)?0:videoData.size();
            videoData=result.getData().getVideoList();
            // An odd previous page left the last row with an empty right slot, which takes this
            // page's first video; e.g. after 7 videos, a new page of 10 fills row 4 with its first
            // video and the remaining 9 make new rows.
            if(preSize%2==1){
                VideoInfoArrayResult videoInfoResult=videoArrayData.get(videoArrayData.size()-1);
                videoInfoResult.setDataRight(videoData.get(0));
                videoArrayData.set(videoArrayData.size()-1,videoInfoResult);
                videoData.remove(0);
            }
            // Rows needed is the rounded-up half, e.g. 9 videos give 5 rows, the last holding only
            // a left video.
            int size=videoData.size()/2+videoData.size()%2;
            boolean lastLeft=videoData.size()%2==1?true:false;
            for(int i=0;i<size;i++){
                VideoInfoArrayResult videoInfoResult=new VideoInfoArrayResult();
                videoInfoResult.setDataLeft(result.getData().getVideoList().get(i*2));
                if(!(i==size-1&&lastLeft)){
                    videoInfoResult.setDataRight(result.getData().getVideoList().get(i*2+1));
                }
                videoArrayData.add(videoInfoResult);

            }
            // Videos shown, two per row minus one when the last row is half, e.g. 9 rows with
            // lastLeft gives 17, the offset for the next request.
            startRec=videoArrayData.size()*2-(lastLeft?1:0);
            // Up to 10 rows the adapter is reloaded whole; beyond that only the merged row and the
            // appended range are signalled.
            if(videoArrayData.size()<=10){
                videoAdapter.updateData(videoArrayData);
            }else{
                if(preSize%2==1){
                    videoAdapter.notifyItemChanged(preSizeI-1);
                }
                videoAdapter.notifyItemRangeInserted(preSizeI,videoArrayData.size()-preSizeI);
            }

            // More pages are offered only when this page returned exactly the 10 videos requested.
            load_more.loadMoreFinish(false, result.getData().getVideoList().size() == 10 ? true: false);
            if(headView!=null){
                headView.setDataTitleVisible(result.getData().getTitle());
            }

        }
    }

    /**
     * 获取焦点图数据
     */
    private void bannerApi() {
        // The full-screen loading view appears only on a first load with no rows; a refresh keeps
        // the current list visible.
        if(!isRefreshing&&(videoArrayData==null||videoArrayData.size()==0)) {
            emptyView.showLoading();
        }
        API_HomePage.ins().getBannerList(AppKey.TYPE_BANNER_HOT,TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String response, int state,String message,int requestCode, boolean fromcache) {
                BannerResult result = new Gson().fromJson(response, BannerResult.class);
                // A non-OK state shows a toast and jumps to topics with showError true, so a later
                // video failure can show the error view; an OK state hands the parsed banners on.
                if (result != null||ResponseResult.ResultStatus.OK!=state) {
                    if(ResponseResult.ResultStatus.OK!=state){
                        DMG.showToast(RT.getErrorMessage(state));
                        hotListApi(false,true);
                    }else{
                        initRequestBanner(result);
                    }
                }
                return false;
            }
        });
    }
    /**
     * 获取精选专题数据
     */
    private void hotListApi(boolean showLoad,boolean showError) {
        API_HomePage.ins().getHotColumn(startHot,10,TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String response, int state,String message,int requestCode, boolean fromcache) {
                HotResult result = new Gson().fromJson(response, HotResult.class);
                // A non-OK state skips to videos and passes showError on, so an earlier banner
                // failure can still surface.
                if (response != null) {
                    if(ResponseResult.ResultStatus.OK!=state){
                        recommendListApi(false,showError);
                        DMG.showToast(RT.getErrorMessage(state));
                    }else{
                        initRequestSubject(showLoad,result);
                    }
                }
                return false;
            }
        });

    }
    /**
     * 获取推荐视频列表数据
     */
    private void recommendListApi(boolean showLoad,boolean showError) {

        API_HomePage.ins().getRecommenList(startRec,10,TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String response, int state,String message,int requestCode, boolean fromcache) {
                // The pull indicator is ended on every video response, because this is the last
                // step of the chain whether it succeeds or fails.
                refresh_layout.refreshComplete();
                RecommentResult result = new Gson().fromJson(response, RecommentResult.class);

                if (result != null||ResponseResult.ResultStatus.OK!=state) {
                    if(ResponseResult.ResultStatus.OK!=state){
                        // The error view never covers rows already shown; the load ends either way.
                        if(showError&&(videoArrayData==null||videoArrayData.size()==0)){
                            emptyView.showError();
                        }else{
                            emptyView.showContent();
                        }
                        // A failed refresh reports no more pages, while a failed load-more keeps
                        // paging open so further scrolling can try again.
                        load_more.loadMoreFinish(false, !isRefreshing);
                        DMG.showToast(RT.getErrorMessage(state));
                    }else{
                        initRequestGame(showLoad,result);
                    }
                }
                return false;
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        if(headView!=null){
            headView.startLoop();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(headView!=null){
            headView.stopLoop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the root here lets onCreateView reattach the cached view to a new container.
        if (rootView != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Clearing the flag makes initRequestGame append this page after the current rows, fetched
        // from offset startRec.
        isRefreshing=false;
        recommendListApi(false,false);
    }
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pulling is allowed only when the video list can be pulled down, judged from rv_home
        // rather than the content view passed in.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, rv_home, header);
    }
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Refresh reloads from offset 0, and the handlers clear banners, topics and rows before
        // adding the new data.
        isRefreshing=true;
        startRec=0;
        startHot=0;
        bannerApi();
    }
}
