package com.aldano.vr.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A linear layout manager for a list inside a nested scroll container. The container measures the
 * list with an unbounded height, and this manager (auto-measuring since support library 23.2)
 * then lays out every item, so the list takes its full content height and the container scrolls.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
