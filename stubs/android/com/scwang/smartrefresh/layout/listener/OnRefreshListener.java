/*
 * Stand-in for the third-party library's
 * com.scwang.smartrefresh.layout.listener.OnRefreshListener, written from this app's callers.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

	/**
	 * Called when the user pulls the layout down to refresh.
	 */
	void onRefresh(RefreshLayout refreshLayout);
}
