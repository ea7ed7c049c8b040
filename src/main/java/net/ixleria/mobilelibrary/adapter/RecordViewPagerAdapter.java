/*
 * Pages fragments by category: position indexes categoryList, that category's id looks up the
 * fragment in the map, and its name becomes the tab title. The page count is the map's size, so
 * the map and the list are expected to cover the same categories.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Map;

import net.ixleria.mobilelibrary.bean.Category;
import net.ixleria.mobilelibrary.fragment.RecordFragment;

public class RecordViewPagerAdapter extends FragmentPagerAdapter {
	private Map<String, Fragment> mFragmentMap;
	private ArrayList<Category> categoryList;
	
	public RecordViewPagerAdapter(Context context, FragmentManager fm,
			Map<String, Fragment> map, ArrayList<Category> categoryList) {
		super(fm);
		mFragmentMap = map;
		this.categoryList = categoryList;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragmentMap.get(categoryList.get(position).getId());
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return categoryList.get(position).getName();
	}

	@Override
	public int getCount() {
		return mFragmentMap.size();
	}
	
	/**
	 * Looks up by category id and casts, so every stored fragment is expected to be a
	 * RecordFragment.
	 */
	public RecordFragment getFragment(String id) {
		return (RecordFragment)mFragmentMap.get(id);
	}

}
