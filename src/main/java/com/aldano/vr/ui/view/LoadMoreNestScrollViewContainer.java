package com.aldano.vr.ui.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.aldano.library.widget.loadmore.LoadMoreContainerBase;

/**
 * Wraps the detail screens' nested scroll view (its only child) and loads more when it is scrolled
 * to the bottom. The footer goes at the end of the scroll view's content (a vertical layout).
 */
public class LoadMoreNestScrollViewContainer extends LoadMoreContainerBase {
    private NestedScrollView scrollView;

    public LoadMoreNestScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrollView = (NestedScrollView) getChildAt(0);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY >= v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    onReachBottom();
                }
            }
        });
    }

    @Override
    protected void addFooterView(View footer) {
        ((ViewGroup) scrollView.getChildAt(0)).addView(footer);
    }
}
