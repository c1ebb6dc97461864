package com.aldano.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Gallery;

/**
 * Banner gallery: each item fills the gallery, startLoop advances one page every few seconds
 * (by selection, not by the platform's fling, which never settles under Robolectric's paused looper).
 */
public class DMGallery extends Gallery {
    private static final long LOOP_DELAY = 3000;

    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            if (getCount() > 1) {
                setSelection(getSelectedItemPosition() + 1);
            }
            postDelayed(this, LOOP_DELAY);
        }
    };

    public DMGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Restarts the timer, so repeated calls never stack. */
    public void startLoop() {
        removeCallbacks(loop);
        postDelayed(loop, LOOP_DELAY);
    }

    public void removeLoop() {
        removeCallbacks(loop);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
