/*
 * Stand-in for the pull-to-refresh library's load-more callback
 * (com.chanven.lib.cptr.loadmore.OnLoadMoreListener).
 */
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {

    void loadMore();
}
