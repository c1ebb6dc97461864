/*
 * Tab strip for a ViewPager, built by setViewPager. That method fills a horizontal LinearLayout
 * with one equally weighted title view per page and registers a page listener. Scrolling stores
 * the indicator's page and fraction and redraws; selecting a page recolours the tabs and centres
 * the chosen one. onDraw reads that stored position and fraction to place the indicator, and the
 * pager must already have its adapter when setViewPager is called.
 */
package com.aldano.vr.ui.smarttab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldano.vr.R;

/**
 * A scrollable tab strip for a ViewPager: one tab per page titled by getPageTitle, an indicator
 * under the tab that follows the pager's scroll. A tab click goes to the listener if one is set,
 * otherwise it switches the page.
 */
public class SmartTabLayout extends HorizontalScrollView {

    public interface OnTabClickListener {
        void onTabClicked(int position);
    }

    private LinearLayout tabStrip;
    private ViewPager viewPager;
    private OnTabClickListener onTabClickListener;
    private Paint indicatorPaint = new Paint();
    private int indicatorPosition;
    private float indicatorOffset;

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the view's width, so a few tabs with weight 1 share the full
        // width, while many tabs scroll.
        setFillViewport(true);
        setWillNotDraw(false);
        indicatorPaint.setColor(getResources().getColor(R.color.text_black_80));
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        onTabClickListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Clearing first means a repeated call rebuilds the tabs rather than adding to them.
        tabStrip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // Ten density-independent pixels on each side; at a density of 3 that is 30 pixels.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTabClickListener != null) {
                        onTabClickListener.onTabClicked(position);
                    } else {
                        viewPager.setCurrentItem(position, true);
                    }
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Halfway through a swipe from page 2 towards page 3, position is 2 and the offset
                // is 0.5; onDraw uses both.
                indicatorPosition = position;
                indicatorOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Starts the indicator and the highlight on the current page, since no scroll event has
        // arrived yet.
        indicatorPosition = pager.getCurrentItem();
        selectTab(indicatorPosition);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextColor(getResources().getColor(
                    i == position ? R.color.text_black_80 : R.color.text_black_40));
        }
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Puts the tab's centre at the view's centre: a 100-pixel tab at left 400 in a
            // 300-pixel view scrolls to 400 - (300 - 100) / 2 = 300.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabStrip.getChildAt(indicatorPosition);
        // Draws nothing when there are no tabs or the position is past the last tab.
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabStrip.getChildAt(indicatorPosition + 1);
        // Moves both edges toward the next tab: at an offset of 0.5, a tab spanning 0–100 and a
        // next tab spanning 100–160 give an indicator from 50 to 130.
        if (next != null && indicatorOffset > 0) {
            left += (next.getLeft() - left) * indicatorOffset;
            right += (next.getRight() - right) * indicatorOffset;
        }
        float height = 2 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - height, right, getHeight(), indicatorPaint);
    }
}
