package com.aldano.library.widget.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Load-more state and footer. The subclass places the footer below its content and calls
 * onReachBottom() when the content has been scrolled to its end.
 */
public abstract class LoadMoreContainerBase extends FrameLayout implements LoadMoreContainer {
    private LoadMoreHandler loadMoreHandler;
    private boolean autoLoadMore = true;
    private boolean loading;
    private boolean hasMore = true;
    private TextView footer;
    private int footerVisibility = VISIBLE;
    private String noMoreText;

    public LoadMoreContainerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds the footer (full width, wrap height) below the scrolling content; called once. */
    protected abstract void addFooterView(View footer);

    public void useDefaultFooter(int visibility) {
        useDefaultFooter(visibility, null);
    }

    /**
     * visibility: of the footer while loading or finished; noMoreText, when given, is shown
     * (always visible) once there is no more.
     */
    public void useDefaultFooter(int visibility, String noMoreText) {
        footerVisibility = visibility;
        this.noMoreText = noMoreText;
        if (footer == null) {
            footer = new TextView(getContext());
            footer.setGravity(Gravity.CENTER);
            int p = (int) (12 * getResources().getDisplayMetrics().density);
            footer.setPadding(0, p, 0, p);
            FrameLayout box = new FrameLayout(getContext());
            box.addView(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addFooterView(box);
        }
        updateFooter();
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setLoadMoreHandler(LoadMoreHandler loadMoreHandler) {
        this.loadMoreHandler = loadMoreHandler;
    }

    /** Ends a load (if any); with hasMore false no load starts until a later call says true. */
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        loading = false;
        this.hasMore = hasMore;
        updateFooter();
    }

    protected void onReachBottom() {
        if (!autoLoadMore || loading || !hasMore || loadMoreHandler == null) {
            return;
        }
        loading = true;
        updateFooter();
        loadMoreHandler.onLoadMore(this);
    }

    private void updateFooter() {
        if (footer == null) {
            return;
        }
        if (!hasMore && noMoreText != null) {
            footer.setText(noMoreText);
            footer.setVisibility(VISIBLE);
            return;
        }
        footer.setText(loading ? "加载中..." : hasMore ? "" : "没有更多了");
        footer.setVisibility(loading || !hasMore ? footerVisibility : GONE);
    }
}
