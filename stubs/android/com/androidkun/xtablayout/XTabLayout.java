/*
 * Stand-in for the third-party library's com.androidkun.xtablayout.XTabLayout, written from
 * this app's callers. It hands on to the design library's TabLayout: setupWithViewPager takes
 * the tab titles from the pager adapter, and the view tree the callers walk is TabLayout's own,
 * child 0 the tab strip (a LinearLayout) whose children are the tabs (LinearLayouts holding the
 * icon at index 0 and the title TextView at index 1).
 */
package com.androidkun.xtablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class XTabLayout extends TabLayout {

	public XTabLayout(Context context) {
		super(context);
	}

	public XTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
