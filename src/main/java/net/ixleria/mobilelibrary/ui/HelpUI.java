/*
 * Runs a four-page guide in a ViewPager, with a row of dots beneath it and a skip link. init
 * builds the page list and creates one dot per page through initDot. It then attaches the adapter
 * and a page listener that moves the highlighted dot and hides the skip link on the last page.
 * Skipping saves the first-run flag, opens the login screen and finishes this one.
 */
package net.ixleria.mobilelibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.ixleria.lib.ui.utils.DisplayUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.adapter.HelpAdapter;
import net.ixleria.mobilelibrary.bean.GuideEntity;

/**
 * 帮助界面
 * 
 */
public class HelpUI extends BaseActivity implements View.OnClickListener {
	private ViewPager mViewPager;

	private LinearLayout mDots_ll;
	/**
	 * Dots in page order; the page listener relies on index i being the dot for page i.
	 */
	private List<View> mViewList = new ArrayList<View>();
	private TextView mSkipTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_ui);
		findView();
		init();

	}

	/**
	 * Each entry pairs a text drawable with an image drawable. initDot runs before the listener is
	 * attached, so mViewList already holds one dot per page when a page is selected.
	 */
	private void init() {
		List<GuideEntity> guideEntities = new ArrayList<GuideEntity>();
		GuideEntity guideEntity1 = new GuideEntity(R.drawable.ic_guide_text_tip1,R.drawable.ic_guide_img_tip1);
		GuideEntity guideEntity2 = new GuideEntity(R.drawable.ic_guide_text_tip2,R.drawable.ic_guide_img_tip2);
		GuideEntity guideEntity3 = new GuideEntity(R.drawable.ic_guide_text_tip3,R.drawable.ic_guide_img_tip3);
		GuideEntity guideEntity4 = new GuideEntity(R.drawable.ic_guide_text_tip4,R.drawable.ic_guide_img_tip4);
		guideEntities.add(guideEntity1);
		guideEntities.add(guideEntity2);
		guideEntities.add(guideEntity3);
		guideEntities.add(guideEntity4);
		initDot(guideEntities);
		HelpAdapter mHelpAdapter = new HelpAdapter(HelpUI.this, guideEntities);
		mViewPager.setAdapter(mHelpAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				Log.d(TAG, "onPageSelected==>position=" + position);
				// With four pages the last is position 3, where the skip link turns INVISIBLE;
				// that keeps its space, so the layout does not shift.
				if (position == guideEntities.size() - 1) {
					mSkipTv.setVisibility(View.INVISIBLE);
				} else {
					mSkipTv.setVisibility(View.VISIBLE);

				}
				// Resets every dot on each selection, so only the selected one is highlighted
				// whatever page was shown before.
				for (int i = 0; i < guideEntities.size(); i++) {
					if (i == position)
						mViewList.get(position)
								.setBackgroundResource(
										R.drawable.ic_common_dot_selected);
					else
						mViewList
								.get(i)
								.setBackgroundResource(
										R.drawable.ic_common_dot_normal);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void findView() {

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mDots_ll = (LinearLayout) findViewById(R.id.dots_ll);
		mSkipTv = (TextView) findViewById(R.id.tv_skip);
		mSkipTv.setOnClickListener(this);

	}

	private void initDot(List<GuideEntity> guideEntities) {
		mDots_ll.removeAllViews();
		mViewList.clear();
		for (int i = 0; i < guideEntities.size(); i++) {
			View view = new View(this);

			if (i == 0)
				view.setBackgroundResource(R.drawable.ic_common_dot_selected);
			else
				view.setBackgroundResource(R.drawable.ic_common_dot_normal);
			// Dots here are 15dp square with 4dp side margins.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					DisplayUtil.dip2px(this, 15), DisplayUtil.dip2px(this, 15));
			layoutParams.setMargins(DisplayUtil.dip2px(this, 4), 0,
					DisplayUtil.dip2px(this, 4), 0);
			mDots_ll.addView(view, layoutParams);
			mViewList.add(view);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_skip:
			onLogin();
			break;
		}
	}

	private void onLogin() {
		// Saves the first-run flag before opening the login screen; finishing afterwards means
		// back does not return to the guide.
		mPreferencesCommons.saveFirstRun();
		mContext.startActivity(new Intent(mContext, LoginUI.class));
		((Activity) mContext).finish();
	}

}
