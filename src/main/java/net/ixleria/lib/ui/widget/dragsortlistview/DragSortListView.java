package net.ixleria.lib.ui.widget.dragsortlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the subscription sort page (layout item_view_pager_subscription_sort, held by
 * SortFragment). The page never binds it to an adapter and calls none of its own members, so
 * nothing beyond a ListView that can be inflated from XML is in use; drag-and-drop reordering
 * would need a drop callback that no caller sets.
 */
public class DragSortListView extends ListView {

	public DragSortListView(Context context) {
		super(context);
	}

	/**
	 * LayoutInflater calls this two-argument constructor when the list comes from XML; without it
	 * the sort page layout cannot be inflated.
	 */
	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragSortListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
