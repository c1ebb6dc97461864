package com.aldano.vr.ui.view;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The default animator without change animations, so items updated by notifyItemChanged when a
 * page is appended do not flicker.
 */
public class MyItemAnimator extends DefaultItemAnimator {

    public MyItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
