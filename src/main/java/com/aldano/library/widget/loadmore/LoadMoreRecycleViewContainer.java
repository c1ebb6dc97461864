/*
 * Watches the wrapped list's scrolling and, when the last adapter row is fully on screen, asks the
 * base class to start a load. The base class's flags absorb repeated triggers. The default footer
 * is added to this same list, so it becomes that last row.
 */
package com.aldano.library.widget.loadmore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.aldano.library.widget.recycle.WrapRecyclerView;

/**
 * Wraps a WrapRecyclerView (its only child) and loads more when the list is scrolled to its end.
 */
public class LoadMoreRecycleViewContainer extends LoadMoreContainerBase {
    private WrapRecyclerView recyclerView;

    public LoadMoreRecycleViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflation must be finished and the first child must be a WrapRecyclerView. Footer setup
        // relies on this field being set.
        recyclerView = (WrapRecyclerView) getChildAt(0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // A dy of 0 with the list at its top does not count. This covers a layout pass of
                // a list short enough to fit without scrolling.
                if ((dy > 0 || rv.canScrollVertically(-1)) && atEnd(rv)) {
                    onReachBottom();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Catches the end when a scroll settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && atEnd(rv)) {
                    onReachBottom();
                }
            }
        });
    }

    /** The list's last row is laid out and fully shown. */
    private boolean atEnd(RecyclerView rv) {
        View last = rv.getChildAt(rv.getChildCount() - 1);
        // The item count is the wrapper's, so headers and footers are included, and an adapter
        // must already be set.
        return last != null && rv.getChildAdapterPosition(last) == rv.getAdapter().getItemCount() - 1
                && last.getBottom() <= rv.getHeight() - rv.getPaddingBottom();
    }

    @Override
    protected void addFooterView(View footer) {
        recyclerView.addFooterView(footer);
    }
}
