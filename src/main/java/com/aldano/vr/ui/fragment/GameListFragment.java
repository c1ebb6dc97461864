/*
 * Shows a pull-to-refresh list of games that loads more pages on its own, under a banner carousel
 * header, with a confirm dialog before a game download starts. Each load runs in two steps:
 * bannerApi fetches the banners, and its callback, directly or through initRequestBanner, calls
 * gameListApi, whose result goes to initRequestGame. The shared fields isRefreshing and startNum
 * steer those steps. A pull sets isRefreshing and resets startNum to 0 so both lists are replaced,
 * while onLoadMore clears isRefreshing so the next page of 10, fetched from startNum, is appended.
 * EmptyLayout covers the refresh layout with a loading, error, empty or content state, chosen by
 * whether any game is already held.
 */
package com.aldano.vr.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.animation.ZoomExit.ZoomInExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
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
import com.aldano.library.widget.roundimg.RoundedImageView;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.businessutil.ViewGT;
import com.aldano.vr.constant.AppKey;
import com.aldano.vr.server.api.API_Game;
import com.aldano.vr.server.api.API_HomePage;
import com.aldano.vr.server.entry.BannerResult;
import com.aldano.vr.server.entry.GameListResult;
import com.aldano.vr.server.entry.ResponseResult;
import com.aldano.vr.ui.view.BannerView;
import com.aldano.vr.ui.view.EmptyLayout;
import com.aldano.vr.ui.view.MyItemAnimator;
import com.aldano.vr.util.BitmapLoader;
import com.aldano.vr.util.DMG;
import com.aldano.vr.util.UriUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏列表视频列表
 */
public class GameListFragment extends BaseFragment implements View.OnClickListener, PtrHandler,LoadMoreHandler {

    /**
     * Same string as the tag literal passed to the banner and list requests and used by the
     * download request, so cancelTag in onDestroy is given the tag all of them were sent with.
     */
    private static final String TAG = "GameListFragment";
    /**
     * Kept across view destruction so onCreateView can hand out the built hierarchy again instead
     * of inflating and requesting anew.
     */
    private View rootView;
    private PtrClassicFrameLayout refresh_layout; //刷新控件
    private LoadMoreRecycleViewContainer load_more; //加载控件
    private WrapRecyclerView rv_home;
    private EmptyLayout emptyView;
    private BannerView headView;//轮播图的头部

    /**
     * Also decides the loading UI: bannerApi shows the loading view only when this is false and no
     * games are held. It stays true after a pull or retry until onLoadMore resets it.
     */
    private boolean isRefreshing = false;// 是否刷新数据，true 清空  false 不清空
    /**
     * Offset sent with each page request. It is set to the list size after each page with data, so
     * after pages of 10 and 7 games the next request starts at 17.
     */
    private int startNum = 0;
    /**
     * Null until the first page with data arrives; read by the item click listener, which indexes
     * it by the clicked position.
     */
    private List<GameListResult.Item.Game> videoData;
    private GameListAdapter videoAdapter;
    private List<BannerResult.Banner> bannerData;
    /**
     * Holds the most recently opened confirm dialog; its button listeners dismiss whatever this
     * field holds at click time.
     */
    private NormalDialog dialog1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the fragment comes back, the cached view is detached from its previous parent
        // first, since a view can have only one parent; none of the setup below runs again and no
        // request is made.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_game_list, container, false);
            refresh_layout = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh_layout);
            load_more = (LoadMoreRecycleViewContainer) rootView.findViewById(R.id.load_more);
            rv_home = (WrapRecyclerView) rootView.findViewById(R.id.rv_home);
            // The banner is added as a header view of the list, so it scrolls together with the
            // games.
            headView = (BannerView) LayoutInflater.from(getActivity()).inflate(R.layout.banner_view, container, false);
            rv_home.addHeaderView(headView);
            rv_home.setItemAnimator(new MyItemAnimator());
            // 刷新控件设置
            refresh_layout.disableWhenHorizontalMove(true);
            refresh_layout.setPtrHandler(this);
            // 加载控件设置
            load_more.useDefaultFooter(View.GONE);
            load_more.setAutoLoadMore(true);
            load_more.setLoadMoreHandler(this);
            // 空布局设置
            emptyView = new EmptyLayout(getActivity(), refresh_layout);
            emptyView.setLoadingText("");
            emptyView.setErrorButtonShow(true);
            emptyView.setErrorButtonText(getString(R.string.def_empty_button_retry));
            emptyView.setErrorButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A network type of 0 is treated as no network, here and in the first load
                    // below: the retry then only shows a toast and sends no request.
                    if (NetUtils.getNetWorkType(getActivity()) == 0) {
                        DMG.showToast(RT.getString(R.string.error_net_error));
                    }else
                    {
                        emptyView.showLoading();
                        // The retry counts as a refresh, so banner and game results replace the
                        // held lists instead of extending them.
                        isRefreshing =true;
                        bannerApi();
                    }
                }
            });

            // 首页适配
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rv_home.setLayoutManager(layoutManager);
            // videoData is still null at this point; the adapter gets the list later through
            // updateData.
            videoAdapter =new GameListAdapter(getActivity(),videoData);
            rv_home.setAdapter(videoAdapter);
            //数据请求
            if (NetUtils.getNetWorkType(getActivity()) == 0) {
                //没有网络
                emptyView.setErrorText(RT.getString(R.string.error_net_error));
                emptyView.showError();
            }else
            {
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
     * 初始化轮播图数据
     *
     * @param result
     */
    private void initRequestBanner(BannerResult result) {
        // A response missing its data or list skips the banner and asks for games with empty=true,
        // which lets an empty games answer show the empty view.
        if (result != null && result.getData() != null && result.getData().getList() != null) {
            if (bannerData == null) {
                bannerData = new ArrayList<>();
            }
            if (isRefreshing) {
                bannerData.clear();//刷新的时候清除数据
            }
            bannerData.addAll(result.getData().getList()); // 添加数据
            headView.setData(bannerData);
            // The loop starts 1000 ms after the data is set, posted on the header view itself.
            headView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    headView.startLoop();// 开启轮播图
                }
            }, 1000);
            headView.setBannerSign(BannerView.TYPE_BANNER);
            // Games are requested only after the banners are handled, with empty=false: since
            // banners exist, an empty games answer still shows content instead of the empty view.
            gameListApi(false, false);// 获取视频列表数据
        } else {
            gameListApi(true, false);
        }

    }

    /**
     * 初始化游戏列表
     * @param empty
     * @param result
     */
    private void initRequestGame(boolean empty, GameListResult result)
    {
        if (result != null && result.getData() != null && result.getData().getList() != null) {
            emptyView.showContent();
            if(videoData ==null)
            {
                videoData =new ArrayList<>();
            }
            if(isRefreshing)
            {
                videoData.clear();//刷新的时候清空数据
            }
            // start is the size before appending, the data index of the first new game; after a
            // refresh it is 0 because the list was just cleared.
            int start = videoData == null ? 0 : videoData.size();
            videoData.addAll(result.getData().getList());
            startNum = videoData.size();
            // While the list holds at most one page (10), the whole data set is handed to the
            // adapter. Larger lists get the rows from start notified as inserted.
            if(videoData.size()<=10)
            {
                videoAdapter.updateData(videoData);
            }else
            {
                videoAdapter.notifyItemRangeInserted(start, result.getData().getList().size());
            }

            // The second argument is true only when a full page of 10 came back: a page of 10
            // keeps automatic loading going, a page of 7 ends it.
            load_more.loadMoreFinish(false,result.getData().getList().size() ==10 );
            // The listener is set again for every page and reads videoData at click time, so it
            // follows later appends and clears. It opens the game page with the game's gid and
            // typeId, animating the clicked row and its title as shared elements named shareGame
            // and shareGameTitle.
            videoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, long id) {
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                            Pair.create(view, "shareGame"), Pair.create(view.findViewById(R.id.game_name), "shareGameTitle"));
                    ViewGT.getoGamePage(getActivity(),videoData.get(position).getGid(),videoData.get(position).getTypeId(),options);
                }
            });

        }else
        {
            // A page without data ends loading for good. empty is true only when the banner call
            // also had no list, and even then the empty view replaces the screen only if no games
            // are held; otherwise the shown list stays.
            load_more.loadMoreFinish(false, false);
            if (empty) {//空数据或加载异常
                if (videoData == null || videoData.size() == 0) {
                    emptyView.showEmpty();
                }
            }else  //无数据或已全部加载
            {
                emptyView.showContent();
            }
        }

    }


    /**
     * 获取轮播图
     */
    private void bannerApi() {
        if(!isRefreshing ) {
            if (videoData == null || videoData.size() == 0) {
                emptyView.showLoading();
            }
        }
        API_HomePage.ins().getBannerList(AppKey.TYPE_BANNER_GAME, "GameListFragment", new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String response, int errcode, String errmessage, int id, boolean formcache) {
                BannerResult result = new Gson().fromJson(response, BannerResult.class);
                // An OK code with a null parse result is the only case ignored; every other answer
                // leads on to the games request, either here or through initRequestBanner.
                if (result != null || ResponseResult.ResultStatus.OK != errcode)//请求成功或失败
                {
                    if (ResponseResult.ResultStatus.OK != errcode) {//异常
                        // A failed banner call still loads the games, but with error=true, so that
                        // if the games call fails too and no games are held, the error view is
                        // shown.
                        gameListApi(false, true);
                        DMG.showToast(RT.getErrorMessage(errcode));
                    } else//初始化banner
                    {
                        initRequestBanner(result);

                    }
                }

                return false;
            }
        });
    }

    /**
     * 游戏列表
     */
    private void gameListApi(final boolean empty, final boolean error) {
        // The page size is fixed at 10, matching the full-page checks in initRequestGame.
        API_HomePage.ins().getGameList(startNum, 10, "GameListFragment", new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String response, int errcode, String errmessage, int id, boolean formcache) {
                // Ends the pull header on every answer, success or failure, before the body is
                // parsed.
                refresh_layout.refreshComplete();
                GameListResult result = new Gson().fromJson(response, GameListResult.class);
                if (result != null || ResponseResult.ResultStatus.OK != errcode)//请求成功或失败
                {
                    if (ResponseResult.ResultStatus.OK != errcode) {//异常
                        // The error view never covers games already shown; the load ends either way.
                        if (error && (videoData == null || videoData.size() == 0)) {
                            emptyView.showError();
                        }else
                        {
                            emptyView.showContent();
                        }
                        // After a failed page, load more is passed true when not refreshing, so
                        // scrolling down tries the same offset again; after a failed refresh it is
                        // passed false.
                        load_more.loadMoreFinish(false, !isRefreshing);
                        DMG.showToast(RT.getErrorMessage(errcode));
                    } else//视频列表展示
                    {
                        initRequestGame(empty, result);

                    }
                }

                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // headView is null until onCreateView has built the views, so a resume or pause before
        // that does nothing.
        if(headView!=null) {
            headView.startLoop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(headView!=null) {
            headView.stopLoop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detached here so the cached rootView has no parent when onCreateView returns it again.
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Clearing the flag makes initRequestGame append the page fetched from startNum instead of
        // replacing the list.
        isRefreshing = false;
        gameListApi(false, false);// 获取视频列表数据
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Checks rv_home rather than the passed content view, so a pull only starts when the list
        // itself is scrolled to the top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, rv_home, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        isRefreshing = true;
        // Reset before bannerApi because gameListApi, reached from its callback, reads startNum as
        // the page offset; with 17 games held, the refresh asks for offset 0 again.
        startNum = 0;
        bannerApi();//先请求轮播图也好做是否有数据的判断条件，之后再获取视频列表数据
    }


    /**
     * 点击下载
     * */
    private void DownloadVideoApi(int gid) {
        // Reports a confirmed download to the server; only a failure is surfaced, as a toast, and
        // the response body is not read.
        API_Game.ins().downloadGame( gid, TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String response, int errcode, String errmessage, int id, boolean formcache) {
                if (ResponseResult.ResultStatus.OK != errcode)
                {
                    DMG.showToast(RT.getErrorMessage(errcode));
                }
                return false;
            }
        });
    }

    /**
     * Holds the views of one game row; down is the text that acts as the download button and line
     * is the divider below the row.
     */
    class VideoViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        public RoundedImageView avatar;
        public TextView name,down,des;
        public View line;

        public VideoViewHolder(View itemView) {
            super(itemView);
            down = (TextView) itemView.findViewById(R.id.game_donw);
            avatar = (RoundedImageView) itemView.findViewById(R.id.game_cover);
            name = (TextView) itemView.findViewById(R.id.game_name);
            des =(TextView) itemView.findViewById(R.id.game_des);
            line = itemView.findViewById(R.id.vLine);

        }
    }

    /**
     * Binds games to cell_game_item rows. Row clicks go through the listener set in
     * initRequestGame, while the download text gets its own listener in each bind.
     */
    public class GameListAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, GameListResult.Item.Game> {
        private Context mContext;

        public GameListAdapter(Context mContext, List<GameListResult.Item.Game> mDataList) {
            super(mDataList);
            this.mContext = mContext;
        }

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseRecyclerViewHolder baseViewHolder = new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.cell_game_item, null));
            return baseViewHolder;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, final GameListResult.Item.Game data,
                                     GameListResult.Item.Game lastData) {
            if (data != null) {
                VideoViewHolder view = (VideoViewHolder) holder;
                // The divider is hidden only on the last game, for example position 16 when 17
                // games are held.
                view.line.setVisibility(position == getDataList().size()-1 ?View.GONE: View.VISIBLE);
                view.name.setText(data.getTitle());
                // The description joins the formatted tags string and the formatted size string
                // with " / ".
                view.des.setText(RT.getString(R.string.tag_pre,data.getTags())+" / " +RT.getString(R.string.size_pre,data.getGameSize()));
                BitmapLoader.ins().loadImage(data.getGameIcon(), R.drawable.ic_def_colum_cover, view.avatar);
                // Color and text are set on every bind, so a recycled holder never shows another
                // row's button state.
                view.down.setTextColor(getResources().getColor(R.color.text_black_80));
                view.down.setText(RT.getString(R.string.download_no));
                //点击下载按钮事件
                view.down.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1 = new NormalDialog(getActivity());
                        dialog1.style(1).title("提示").
                                content("是否下载“"+data.getTitle()+"”？").
                                btnText("是", "否").
                                showAnim(new ZoomInEnter()).
                                dismissAnim(new ZoomInExit()).show();
                        dialog1.setOnBtnClickL(new OnBtnClickL() {
                                                   @Override
                                                   public void onBtnClick() {
                                                       UriUtil.startWebForDown(getActivity(),data.getAndroidDownurl());
                                                       DownloadVideoApi(data.getGid());
                                                       dialog1.dismiss();
                                                   }
                                               },

                            new OnBtnClickL() {
                                @Override
                                public void onBtnClick() {
                                    dialog1.dismiss();
                                }
                            }
                        );
                    }
                });
            }
        }

    }
}
