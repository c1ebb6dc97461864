package com.aldano.library.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pull-to-refresh frame with the classic text header.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
