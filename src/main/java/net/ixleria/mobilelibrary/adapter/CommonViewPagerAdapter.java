/*
 * Serves a fixed list of fragments to a ViewPager, with tab titles taken by index from a separate
 * string list. The page count comes from the fragments alone.
 */
package net.ixleria.mobilelibrary.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 *
 * 通用标签的ViewPagerAdapter
 */
public class CommonViewPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> mFragments;
    private List<String> tabList;

    public CommonViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, List<String> tabList) {
        super(fm);
        mFragments = fragments;
        this.tabList = tabList;

    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null or short title list gives empty titles: with three fragments and two tabs, page 2
        // is titled "".
        return (tabList != null && tabList.size() > position) ? tabList.get(position) : "";
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }
}
