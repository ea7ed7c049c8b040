package net.ixleria.lib.ui.widget.viewflow.tabpageindicator;

/**
 * Pairs a per-page icon lookup with the page count.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
	int getIconResId(int index);

    /**
     * Return the number of pages in the adapter.
     */
	int getCount();
}
