package com.aldano.library.widget.refresh;

import android.view.View;

public class PtrDefaultHandler {

    /** True when content is scrolled to its top. */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }
}
