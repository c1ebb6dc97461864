package com.aldano.vr.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.aldano.vr.ui.smarttab.SmartTabLayout;

/**
 * A tab strip that can ignore touches: while disabled, no tab is switched and the strip does not
 * scroll.
 */
public class MyTabLayout extends SmartTabLayout {
    private boolean disableScroll;

    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableScroll(boolean disable) {
        disableScroll = disable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return !disableScroll && super.dispatchTouchEvent(ev);
    }
}
