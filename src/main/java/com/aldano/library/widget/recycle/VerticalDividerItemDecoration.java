/*
 * Reserves a gap to the right of each item except the last, and paints a bar of the set colour in
 * it, inset by the top and bottom margins. Builder collects colour, width and margins; any value
 * not set stays 0.
 */
package com.aldano.library.widget.recycle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Vertical lines between the items of a horizontal list.
 */
public class VerticalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    /**
     * size is the bar's width in pixels; the margins shrink it vertically.
     */
    private final int size, topMargin, bottomMargin;

    private VerticalDividerItemDecoration(Builder builder) {
        paint.setColor(builder.color);
        size = builder.size;
        topMargin = builder.topMargin;
        bottomMargin = builder.bottomMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With 4 items and size 2, positions 0 to 2 get a 2 px right gap and position 3 gets none.
        outRect.set(0, 0, position < state.getItemCount() - 1 ? size : 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Uses the same last-item test as getItemOffsets, so no bar is drawn where no gap was
            // reserved.
            if (parent.getChildAdapterPosition(child) < state.getItemCount() - 1) {
                // Adding translationX keeps the bar beside a child that an animation is moving.
                int left = child.getRight() + (int) child.getTranslationX();
                c.drawRect(left, child.getTop() + topMargin, left + size, child.getBottom() - bottomMargin, paint);
            }
        }
    }

    public static class Builder {
        private int color, size, topMargin, bottomMargin;

        public Builder(Context context) {
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public Builder margin(int topMargin, int bottomMargin) {
            this.topMargin = topMargin;
            this.bottomMargin = bottomMargin;
            return this;
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
