/*
 * Sizes the image's height from its measured width instead of from the drawable.
 */
package com.aldano.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Keeps a 16:9 width-to-height ratio unless the layout gives an exact height.
 */
public class RatioImageView extends ImageView {
    private static final float RATIO = 9f / 16f;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact height, or a width the parent leaves open, the normal ImageView measuring
        // applies.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A width of 320 asks for a height of 180; resolveSize caps that at an AT_MOST height.
        setMeasuredDimension(width, View.resolveSize((int) (width * RATIO), heightMeasureSpec));
    }
}
