/*
 * Screen listing every hot column in a three-column grid. Columns are fetched a page at a time and
 * appended to one list that the adapter, the click handler and the paging offset all share.
 * initData shows the loading state and asks for the first page; later pages come from onLoadMore,
 * and the retry button asks again after a failure. Each response either extends the list and
 * updates the footer's has-more state, or shows a toast with the error.
 */
package com.aldano.vr.ui.activity;

import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.aldano.library.base.BaseActivity;
import com.aldano.library.net.StringResponseCallback;
import com.aldano.library.widget.loadmore.LoadMoreContainer;
import com.aldano.library.widget.loadmore.LoadMoreHandler;
import com.aldano.library.widget.loadmore.LoadMoreRecycleViewContainer;
import com.aldano.library.widget.recycle.BaseRecyclerAdapter;
import com.aldano.library.widget.recycle.WrapRecyclerView;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.businessutil.ViewGT;
import com.aldano.vr.constant.AppKey;
import com.aldano.vr.server.api.API_HomePage;
import com.aldano.vr.server.entry.HotDetailResult;
import com.aldano.vr.server.entry.HotResult;
import com.aldano.vr.server.entry.ResponseResult;
import com.aldano.vr.ui.view.EmptyLayout;
import com.aldano.vr.util.BitmapLoader;
import com.aldano.vr.util.DMG;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多热播栏目: every hot column, a page at a time. A tap opens the column's video list, as on the
 * home page.
 */
public class MoreColumnActivity extends BaseActivity implements LoadMoreHandler {
    /**
     * Also the request tag, so this screen's requests can be cancelled together; a cancelled
     * request never calls back.
     */
    private static final String TAG = "MoreColumnActivity";
    private LoadMoreRecycleViewContainer load_more;
    private EmptyLayout emptyView;
    private ColumnAdapter adapter;
    /**
     * Handed to the adapter at creation and only ever appended to, so its size is both the item
     * count and the next page's start offset.
     */
    private List<HotDetailResult.Hot> columnData = new ArrayList<HotDetailResult.Hot>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more_column;
    }

    @Override
    public void initView() {
        findViewById(R.id.vl_icon).setOnClickListener(this);
        load_more = (LoadMoreRecycleViewContainer) findViewById(R.id.load_more);
        WrapRecyclerView rv_home = (WrapRecyclerView) findViewById(R.id.rv_home);
        rv_home.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new ColumnAdapter(columnData);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
                // position indexes columnData directly, which holds because the adapter was built
                // on this same list.
                ViewGT.gotoVideoListActivity(MoreColumnActivity.this, columnData.get(position).getCid(), columnData.get(position).getTitle());
            }
        });
        rv_home.setAdapter(adapter);
        load_more.useDefaultFooter(View.GONE);
        load_more.setAutoLoadMore(true);
        load_more.setLoadMoreHandler(this);

        // The empty layout takes load_more's place in its parent, so each state change below hides
        // or shows the whole paged list.
        emptyView = new EmptyLayout(this, load_more);
        emptyView.setLoadingText("");
        emptyView.setErrorButtonShow(true);
        emptyView.setErrorButtonText(getString(R.string.def_empty_button_retry));
        emptyView.setErrorButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error view shows only while no column has loaded, so this retry asks again
                // from offset 0.
                emptyView.showLoading();
                moreColumnApi();
            }
        });
    }

    @Override
    public void initData() {
        emptyView.showLoading();
        moreColumnApi();
    }

    /**
     * Asks for the next page, starting at the number of columns already shown.
     */
    private void moreColumnApi() {
        // The offset is columnData.size(): with 18 columns shown, the request starts at 18 and
        // asks for PAGE_SIZE more.
        API_HomePage.ins().getMoreHotColumn(columnData.size(), AppKey.PAGE_SIZE, TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean fromCache) {
                HotResult hotResult = new Gson().fromJson(result, HotResult.class);
                if (ResponseResult.ResultStatus.OK != errcode || hotResult == null) {
                    DMG.showToast(RT.getErrorMessage(errcode));
                    // Passes true in the slot that isNextPageStatus fills on success, so a failed
                    // page still leaves further loading possible.
                    load_more.loadMoreFinish(false, true);
                    // If columns are already shown, a failure keeps them and only shows the toast;
                    // the error view replaces the list only when nothing has loaded.
                    if (columnData.size() == 0) {
                        emptyView.showError();
                    }
                    return false;
                }
                // Appends rather than replaces, so the list grows with each page and the next
                // offset moves on with it.
                columnData.addAll(hotResult.getData().getList());
                adapter.updateData(columnData);
                load_more.loadMoreFinish(false, hotResult.getData().isNextPageStatus());
                // An empty first page shows the empty text; any loaded column switches the view to
                // the grid.
                if (columnData.size() == 0) {
                    emptyView.showEmpty();
                } else {
                    emptyView.showContent();
                }
                return false;
            }
        });
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        moreColumnApi();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vl_icon:
                finish();
                break;
        }
    }

    private class ColumnAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, HotDetailResult.Hot> {

        ColumnAdapter(List<HotDetailResult.Hot> data) {
            super(data);
        }

        @Override
        public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BaseRecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_subject, parent, false));
        }

        @Override
        public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, HotDetailResult.Hot data, HotDetailResult.Hot preData) {
            ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(data.getTitle());
            // Rows are reused, so both the title and the cover are set on every bind.
            BitmapLoader.ins().loadImage(data.getIcon(), R.drawable.ic_def_colum_cover, (ImageView) holder.itemView.findViewById(R.id.iv_game));
        }
    }
}
