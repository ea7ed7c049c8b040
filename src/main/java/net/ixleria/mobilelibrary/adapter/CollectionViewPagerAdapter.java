/*
 * Serves collection pages from a map of fragments keyed by category name, with page order and
 * titles taken from the category list. getCount uses the map's size, so the map and list must be
 * the same length and every category name must be a key, or getItem returns null or reads past the
 * list.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Map;

import net.ixleria.mobilelibrary.bean.Category;
import net.ixleria.mobilelibrary.fragment.CollectionFragment;

public class CollectionViewPagerAdapter extends FragmentPagerAdapter {

    private Map<String, Fragment> mFragmentMap;
    private ArrayList<Category> categoryList;

    public CollectionViewPagerAdapter(Context context, FragmentManager fm, Map<String, Fragment> fragmentList, ArrayList<Category> list) {
        super(fm);
        this.mFragmentMap = fragmentList;
        this.categoryList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentMap.get(categoryList.get(position).getName());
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
     * Keys are category names, as in getItem, so id must be a name; the cast assumes each stored
     * value is a CollectionFragment.
     */
    public CollectionFragment getFragment(String id) {
        return (CollectionFragment) mFragmentMap.get(id);
    }
}
