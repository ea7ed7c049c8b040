/*
 * Feeds a fragment pager with one AddSubscriptionFragment per category, titling each page with the
 * category name. FragmentPagerAdapter asks getItem for a position only when no fragment for it
 * exists yet, so a new fragment is created once per page rather than on every swipe.
 */
package net.ixleria.mobilelibrary.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

import net.ixleria.mobilelibrary.bean.Category;
import net.ixleria.mobilelibrary.fragment.AddSubscriptionFragment;

public class AddSubscriptionViewPagerAdapter extends FragmentPagerAdapter{
	private ArrayList<Category>cateList;
	public AddSubscriptionViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	public AddSubscriptionViewPagerAdapter(FragmentManager fm,ArrayList<Category>cateList) {
		super(fm);
		this.cateList = cateList;
	}

	@Override
	public Fragment getItem(int position) {
		// The category at this position is handed straight to its fragment.
		return new AddSubscriptionFragment(cateList.get(position));
	}

	@Override
	public int getCount() {
		return cateList!=null?cateList.size():3;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return cateList.get(position).getName();
	}
}
