/*
 * Backs a list view with a replaceable List, where a null list counts as empty and each item's id
 * is its position. setData only swaps the reference, so callers refresh the view themselves.
 */
package com.aldano.library.base;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a data list; subclasses supply getView.
 */
public abstract class LSAdapter<T> extends BaseAdapter {

    protected List<T> data;

    public void setData(List<T> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
