/*
 * Stand-in for the third-party library's com.scwang.smartrefresh.layout.api.RefreshLayout,
 * written from this app's callers: they only call finishRefresh(int) on the layout handed to
 * their OnRefreshListener.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

	/**
	 * Stops the refresh spinner after the given delay in milliseconds.
	 */
	RefreshLayout finishRefresh(int delayed);
}
