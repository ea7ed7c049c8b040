package net.ixleria.mobilelibrary.widget.tabpageindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.interf.IViewMeasure;

/**
 * Row of tabs, one per page of the bound ViewPager, titled with the adapter's page titles (and
 * its icons if the adapter is an IconPagerAdapter). Tapping a tab shows its page; the tab of the
 * shown page is selected and scrolled into the middle. Tabs take the style the theme gives in
 * TabPageIndicatorStyle (Theme.PageIndicatorDefaults has one; it is used when the theme has
 * none). Page change events are passed on to the listener set with setOnPageChangeListener.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
	private final LinearLayout mTabLayout;
	private final Context mTabContext;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private IViewMeasure mViewMeasure;
	private int mSelectedTabIndex;
	private Runnable mTabSelector;

	/**
	 * Changing the page makes the pager call onPageSelected, which moves the tab selection.
	 */
	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			TabView tabView = (TabView) view;
			mViewPager.setCurrentItem(tabView.getIndex());
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Few tabs share out the whole width; many tabs scroll.
		setFillViewport(true);

		TypedValue value = new TypedValue();
		// Without the theme's tab style, tabs are built on the default theme so TabView's style
		// attribute resolves.
		if (context.getTheme().resolveAttribute(R.attr.TabPageIndicatorStyle, value, true)) {
			mTabContext = context;
		} else {
			mTabContext = new ContextThemeWrapper(context, R.style.Theme_PageIndicatorDefaults);
		}

		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Wrap width lets the strip grow past the view and scroll.
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		// bindViewPager returns early for the same pager, but the position is still applied.
		bindViewPager(view);
		setCurrentItem(initialPosition);
	}

	/**
	 * Binds the pager; viewMeasure is told the indicator's height once it is known and whenever
	 * it changes.
	 */
	@Override
	public void setViewPager(ViewPager view, IViewMeasure viewMeasure) {
		mViewMeasure = viewMeasure;
		bindViewPager(view);
		// Reports now only if already laid out; otherwise onSizeChanged reports the height later.
		if (mViewMeasure != null && getHeight() > 0) {
			mViewMeasure.measure(getHeight());
		}
	}

	private void bindViewPager(ViewPager view) {
		// Rebinding the same pager does not rebuild the tabs; call notifyDataSetChanged after the
		// adapter changes.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// The pager holds one such listener, so the old pager stops sending page events here.
			// Others must listen through setOnPageChangeListener on this indicator.
			mViewPager.setOnPageChangeListener(null);
		}
		// Tabs come from the adapter, so one must be set before binding.
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		mSelectedTabIndex = view.getCurrentItem();
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		IconPagerAdapter iconAdapter = null;
		if (adapter instanceof IconPagerAdapter) {
			iconAdapter = (IconPagerAdapter) adapter;
		}
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			int iconResId = iconAdapter != null ? iconAdapter.getIconResId(i) : 0;
			// A null title gives an empty tab.
			addTab(i, title == null ? "" : title, iconResId);
		}
		// Clamps after the page count shrinks. With no pages the index becomes -1 and no tab is
		// selected.
		if (mSelectedTabIndex >= count) {
			mSelectedTabIndex = count - 1;
		}
		if (mSelectedTabIndex >= 0) {
			setCurrentItem(mSelectedTabIndex);
		}
		requestLayout();
	}

	private void addTab(int index, CharSequence text, int iconResId) {
		TabView tabView = new TabView(mTabContext, index);
		tabView.setFocusable(true);
		tabView.setOnClickListener(mTabClickListener);
		tabView.setText(text);
		if (iconResId != 0) {
			tabView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		}
		// Weight 1 with fill viewport shares spare width evenly when the tabs are narrower than
		// the view.
		mTabLayout.addView(tabView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mSelectedTabIndex = item;
		// If the page changes, the pager's onPageSelected calls back here with the same item. The
		// repeat only reselects the same tab.
		mViewPager.setCurrentItem(item);

		int tabCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			View child = mTabLayout.getChildAt(i);
			// An item out of range selects no tab and does not scroll.
			boolean isSelected = (i == item);
			child.setSelected(isSelected);
			if (isSelected) {
				animateToTab(item);
			}
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	/**
	 * Scrolls so the given tab sits in the middle, once the tabs are laid out.
	 */
	private void animateToTab(final int position) {
		final View tabView = mTabLayout.getChildAt(position);
		if (mTabSelector != null) {
			// Only the latest request scrolls; an earlier pending one is dropped.
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			public void run() {
				// Example: a tab at left 600, 200 wide, in a 1000 wide view scrolls to 200,
				// centring it. The scroll view keeps the target within its range.
				int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				mTabSelector = null;
			}
		};
		// Posted so tab positions are read after the pending layout.
		post(mTabSelector);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Reports only real height changes.
		if (mViewMeasure != null && h != oldh) {
			mViewMeasure.measure(h);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mTabSelector != null) {
			// Re-post the selector we saved
			post(mTabSelector);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The pending scroll is removed but kept, so onAttachedToWindow can post it again.
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
	}

	/**
	 * One tab: a TextView in the theme's tab style that knows its page index.
	 */
	private static class TabView extends TextView {
		private final int mIndex;

		TabView(Context context, int index) {
			// Passing the attribute as the default style gives every tab the theme's tab style.
			super(context, null, R.attr.TabPageIndicatorStyle);
			mIndex = index;
		}

		int getIndex() {
			return mIndex;
		}
	}
}
