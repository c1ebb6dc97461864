/*
 * Draws one dot per page, centred horizontally, with the selected index opaque and the others half
 * transparent. setCount changes the size and so relayouts; onItemSelect only redraws. An
 * out-of-range selection leaves every dot dim.
 */
package com.aldano.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots; the selected one is drawn opaque.
 */
public class SlidingIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dot;
    private int count, selected;

    public SlidingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each page takes a slot 2 × dot wide, and its circle is dot across.
        dot = 6 * getResources().getDisplayMetrics().density;
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void onItemSelect(int position) {
        selected = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2, dot is 12 px, so 5 pages ask for 120 px wide and 24 px high, plus padding.
        int width = (int) (count * dot * 2) + getPaddingLeft() + getPaddingRight();
        int height = (int) (dot * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In a 200 px wide view with that row, the first centre is 52, then 76, 100, 124 and 148.
        // Padding is not subtracted here.
        float left = (getWidth() - count * dot * 2) / 2f + dot;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawCircle(left + i * dot * 2, getHeight() / 2f, dot / 2, paint);
        }
    }
}
