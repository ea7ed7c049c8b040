/*
 * Pages a fixed list of prebuilt views. Each view is added to the pager when shown and removed
 * when dropped. The view itself is the page key, compared by identity in isViewFromObject. Titles
 * come from a two-entry table, and positions past it get an empty title.
 */
package net.ixleria.mobilelibrary.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 下载管理的两页：下载中 / 已下载，每页是一个现成的 View
 */
public class DownloadManagerAdapter extends PagerAdapter {

	private static final String[] TITLES = {"下载中", "已下载"};

	private ArrayList<View> mViews;

	public DownloadManagerAdapter(ArrayList<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// The same View instance comes back on every call, so destroyItem must remove it before it
		// can be added to the container again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return position < TITLES.length ? TITLES[position] : "";
	}
}
