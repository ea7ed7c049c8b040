/*
 * Builds one tab page from the index and product list passed to newInstance and inflates its
 * layout. Every lifecycle callback logs the tab index before calling through to the base class,
 * which shows when each page is attached, shown, hidden and torn down. getArrayList returns the
 * adapter's data, or null while mAdapter is unset.
 */
package net.ixleria.mobilelibrary.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.lib.ui.widget.dragsortlistview.DragSortListView;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.SubscriptionSortAdapter;
import net.ixleria.mobilelibrary.bean.Product;

public class SortFragment extends BaseFragment {

    private DragSortListView mDragSortListView;
    private SubscriptionSortAdapter mAdapter;
    /**
     * Uses the runtime class name, so log lines from subclasses carry their own name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Set only by newInstance and used only as a prefix in the log lines.
     */
    private int mTabIndex;//页签索引
    /**
     * Starts empty, so passing a null list to newInstance still leaves a non-null list.
     */
    private ArrayList<Product> mProductList = new ArrayList<>();

    /**
     * The index and list are stored in plain fields instead of arguments, so a page the system
     * recreates through the empty constructor gets index 0 and an empty list.
     */
    public static SortFragment newInstance(int tabIndex, ArrayList<Product> productList) {
        SortFragment fragment = new SortFragment();
        fragment.mTabIndex = tabIndex;
        if (productList != null) {
            // Keeps the caller's list by reference; nothing here copies it.
            fragment.mProductList = productList;
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        LogUtil.d(TAG, mTabIndex + " : onAttach!!!");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, mTabIndex + " : onCreate!!!");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG, mTabIndex + " : onCreateView!!!");
        // Inflated with a null parent, so the container's layout parameters are not applied to the
        // root.
        View view = inflater.inflate(R.layout.item_view_pager_subscription_sort, null);
        initDragSortList(view);
        return view;
    }

    private void initDragSortList(View view) {
    }

    public ArrayList<Product> getArrayList() {
        // Returns the adapter's data, not mProductList, and returns null while mAdapter is unset.
        return mAdapter == null ? null : mAdapter.getData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.d(TAG, mTabIndex + " : onActivityCreated!!!");
        super.onActivityCreated(savedInstanceState);
    }

    // 生命周期

    @Override
    public void onStart() {
        LogUtil.d(TAG, mTabIndex + " : onStart!!!");
        super.onStart();
    }

    @Override
    public void onResume() {
        LogUtil.d(TAG, mTabIndex + " : onResume!!!");
        super.onResume();
    }

    @Override
    public void onPause() {
        LogUtil.d(TAG, mTabIndex + " : onPause!!!");
        super.onPause();
    }

    @Override
    public void onStop() {
        LogUtil.d(TAG, mTabIndex + " : onStop!!!");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        LogUtil.d(TAG, mTabIndex + " : onDestroyView!!!");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, mTabIndex + " : onDestroy!!!");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        LogUtil.d(TAG, mTabIndex + " : onDetach!!!");
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.d(TAG, mTabIndex + " : onHiddenChanged!!!");
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogUtil.d(TAG, mTabIndex + " : onViewCreate!!!");
        super.onViewCreated(view, savedInstanceState);
    }
}
