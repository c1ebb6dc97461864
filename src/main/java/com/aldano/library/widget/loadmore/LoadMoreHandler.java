/*
 * Receives the container whose content reached its end, to load more.
 */
package com.aldano.library.widget.loadmore;

public interface LoadMoreHandler {

    void onLoadMore(LoadMoreContainer loadMoreContainer);
}
