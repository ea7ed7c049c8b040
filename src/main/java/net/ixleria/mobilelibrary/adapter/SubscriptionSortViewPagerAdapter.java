/*
 * Maps each page position to a category id from mCategoryIds and returns that id's SortFragment
 * from the map. The page count is the length of the id array.
 */
package net.ixleria.mobilelibrary.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.HashMap;

import net.ixleria.mobilelibrary.fragment.SortFragment;

public class SubscriptionSortViewPagerAdapter extends FragmentPagerAdapter {
	private HashMap<String, SortFragment> mFragmentMap;

	private String[] mCategoryIds;

	public SubscriptionSortViewPagerAdapter(FragmentManager fm,
			HashMap<String, SortFragment> map, String[] categoryIds) {
		super(fm);
		mFragmentMap = map;
		mCategoryIds = categoryIds;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragmentMap.get(mCategoryIds[position]);
	}

	@Override
	public int getCount() {
		return mCategoryIds.length;
	}

}
