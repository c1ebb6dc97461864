/*
 * A ViewPager that ignores touch while its flag is set: both interception and touch handling
 * report false, so a swipe neither pages nor is taken from a child view.
 */
package com.aldano.vr.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swipe paging can be switched off. setCurrentItem still works while disabled.
 */
public class MyViewPager extends ViewPager {
    private boolean disableScroll;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The flag is read on every touch event, so a change applies from the next event.
     */
    public void setDisableScroll(boolean disable) {
        disableScroll = disable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !disableScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !disableScroll && super.onTouchEvent(ev);
    }
}
