package net.ixleria.mobilelibrary.widget.tabpageindicator;

import android.support.v4.view.ViewPager;

import net.ixleria.mobilelibrary.interf.IViewMeasure;

/**
 * Extending OnPageChangeListener lets an indicator be registered on the pager and receive its
 * page-change callbacks itself.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * One of two binding overloads; this one also takes a starting page index.
	 */
	public void setViewPager(ViewPager view, int initialPosition);

	public void setViewPager(ViewPager view, IViewMeasure viewMeasure);

	/**
	 * Set the current page of both the ViewPager and indicator.
	 * 
	 * @param item
	 *            original page index
	 */
	public void setCurrentItem(int item);

	/**
	 * Set a page change listener which will receive forwarded events.
	 * 
	 * @param listener
	 *            listener setted by a user;
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Notify the indicator that the fragment list has changed.
	 */
	public void notifyDataSetChanged();

}
