/*
 * Builds the My Study screen: a tab bar over a pager with three child pages (study records,
 * collection, wrong questions) and a download-manager button that opens DownloadManagerUI.
 * initView fills the page and title lists in matching order, hands both to CommonViewPagerAdapter
 * with the child fragment manager, and then links the tab bar to the pager.
 */
package net.ixleria.mobilelibrary.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidkun.xtablayout.XTabLayout;

import java.util.ArrayList;
import java.util.List;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.CommonViewPagerAdapter;
import net.ixleria.mobilelibrary.ui.DownloadManagerUI;

/**
 * 我的学习：学习记录、我的收藏、我的错题三页，标题栏右侧进入下载管理。
 * 子页面用 getChildFragmentManager() 创建，它们的 getActivity() 仍是 MainUI。
 */
public class TabMyStudyFragment extends BaseFragment implements View.OnClickListener {

	private XTabLayout mTabLayout;
	private ViewPager mViewPager;

	private ArrayList<Fragment> mFragments = new ArrayList<>();
	private List<String> mTabTitles = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// With a null parent the layout_* attributes of the layout's root are not applied.
		View view = inflater.inflate(R.layout.fragment_tab_my_study, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		view.findViewById(R.id.tv_download_manager).setOnClickListener(this);
		mTabLayout = (XTabLayout) view.findViewById(R.id.tab_my_study);
		mViewPager = (ViewPager) view.findViewById(R.id.vp_my_study);

		// The lists live as long as the fragment object, but onCreateView runs again whenever the
		// view is rebuilt; this check keeps the same three pages and titles instead of adding a
		// second set.
		if (mFragments.isEmpty()) {
			mFragments.add(new StudyRecordFragment());
			mTabTitles.add(getString(R.string.my_study_tab_record));
			mFragments.add(new MyCollectionFragment());
			mTabTitles.add(getString(R.string.my_study_tab_collection));
			mFragments.add(new MyWrongQuestionFragment());
			mTabTitles.add(getString(R.string.my_study_tab_wrong_question));
		}

		// 所有页面常驻，切换时不销毁
		mViewPager.setOffscreenPageLimit(mFragments.size());
		mViewPager.setAdapter(new CommonViewPagerAdapter(getChildFragmentManager(), mFragments, mTabTitles));
		// Runs after setAdapter so that the tab bar is linked to a pager that already has its
		// pages.
		mTabLayout.setupWithViewPager(mViewPager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_download_manager:
				startActivity(new Intent(getActivity(), DownloadManagerUI.class));
				break;
			default:
				break;
		}
	}
}
