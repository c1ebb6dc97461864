package com.aldano.library.widget.loadmore;

/**
 * A view that asks its LoadMoreHandler for the next page when its content reaches the end.
 */
public interface LoadMoreContainer {
}
