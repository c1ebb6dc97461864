/*
 * A HorizontalScrollView with only the inflation constructor, adding no behaviour of its own.
 */
package com.aldano.library.widget.horizontal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MFHorizontalScrollView extends HorizontalScrollView {

    public MFHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
