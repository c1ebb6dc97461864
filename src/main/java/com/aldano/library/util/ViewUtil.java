package com.aldano.library.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hit testing a touch against a view's area on screen.
 */
public class ViewUtil {

    public static boolean isInsideView(MotionEvent ev, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }
}
