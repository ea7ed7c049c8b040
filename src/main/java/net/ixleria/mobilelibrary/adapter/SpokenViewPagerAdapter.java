/*
 * One page per spoken exercise, backed by a prebuilt fragment list; the page count and the
 * fragment at each index come straight from that list.
 */
package net.ixleria.mobilelibrary.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import net.ixleria.mobilelibrary.bean.SpokenData;
import net.ixleria.mobilelibrary.fragment.SpokenBaseFragment;

/**
 * 口语练习的ViewPagerAdapter，每道题一页（spokenDataList与fragments按下标一一对应）
 */
public class SpokenViewPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<SpokenBaseFragment> mFragments;

	public SpokenViewPagerAdapter(FragmentManager fm, ArrayList<SpokenData> spokenDataList, ArrayList<SpokenBaseFragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so
		// the listed fragments are attached as they are rather than recreated.
		return mFragments.get(position);
	}
}
