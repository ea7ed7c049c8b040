package net.ixleria.mobilelibrary.wheelview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Supplies the rows of a WheelView. Each row is inflated from the item layout given to the
 * constructor (or is a plain TextView for NO_RESOURCE); the subclass gives the number of rows and
 * the text of each, which goes into the row's text view (the view with the id set by
 * setItemTextResource, or the row itself when that id is NO_RESOURCE).
 */
public abstract class AbstractWheelTextAdapter {

	/** No layout or view id. */
	public static final int NO_RESOURCE = 0;

	private final Context mContext;
	private final LayoutInflater mInflater;
	private final int mItemResourceId;
	private int mItemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mItemResourceId = itemResource;
		mItemTextResourceId = itemTextResource;
	}

	/**
	 * Only rows built or reused after this call pick up the new id.
	 */
	public void setItemTextResource(int itemTextResourceId) {
		mItemTextResourceId = itemTextResourceId;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * Returns the row for the index, reusing convertView when given, or null for an index
	 * outside the rows.
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		// WheelView skips a null row, so an out-of-range index simply leaves no row.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// A reused view keeps its old layout and only its text is reset, so convertView must come
		// from this adapter's own layout.
		View view = convertView;
		if (view == null) {
			if (mItemResourceId == NO_RESOURCE) {
				TextView textView = new TextView(mContext);
				textView.setGravity(Gravity.CENTER);
				view = textView;
			} else {
				// Passing the parent without attaching it gives the row layout params of the
				// parent's type. WheelView adds the row itself.
				view = mInflater.inflate(mItemResourceId, parent, false);
			}
		}
		TextView textView = null;
		if (mItemTextResourceId != NO_RESOURCE) {
			// The view under this id must be a TextView or the cast throws. If the id is missing,
			// the row keeps its old text.
			textView = (TextView) view.findViewById(mItemTextResourceId);
		} else if (view instanceof TextView) {
			textView = (TextView) view;
		}
		if (textView != null) {
			CharSequence text = getItemText(index);
			// A null text shows as empty.
			textView.setText(text == null ? "" : text);
		}
		return view;
	}
}
