/*
 * Stand-in for the third-party library's com.scwang.smartrefresh.layout.SmartRefreshLayout,
 * written from this app's callers. It hands on to the support library's SwipeRefreshLayout:
 * a pull gesture reaches the app's OnRefreshListener with this layout, and finishRefresh stops
 * the spinner. Like SwipeRefreshLayout it takes a single scrollable child.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

	public SmartRefreshLayout(Context context) {
		this(context, null);
	}

	public SmartRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The simple name OnRefreshListener would mean SwipeRefreshLayout's own nested type inside
	 * this class, hence the full name.
	 */
	public RefreshLayout setOnRefreshListener(
			final com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
		if (listener == null) {
			super.setOnRefreshListener(null);
		} else {
			super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

				@Override
				public void onRefresh() {
					listener.onRefresh(SmartRefreshLayout.this);
				}
			});
		}
		return this;
	}

	@Override
	public RefreshLayout finishRefresh(int delayed) {
		postDelayed(new Runnable() {

			@Override
			public void run() {
				setRefreshing(false);
			}
		}, delayed);
		return this;
	}
}
