/*
 * Callback a list adapter uses to bind an item and its position into a row view.
 */
package com.aldano.vr.ui.cell;

import android.widget.BaseAdapter;

public interface ListCell {
    public void onGetData(Object obj, int position, BaseAdapter adapter);
}
