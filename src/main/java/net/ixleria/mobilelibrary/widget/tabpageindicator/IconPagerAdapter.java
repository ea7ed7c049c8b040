package net.ixleria.mobilelibrary.widget.tabpageindicator;

/**
 * Gives an icon resource id for each page index below getCount.
 */
public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	/**
	 * Get the number of pages in the adapter.
	 */
	int getCount();
}
