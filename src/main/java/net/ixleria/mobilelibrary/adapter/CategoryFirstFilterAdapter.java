/*
 * Lists first-level filter categories, building a new row on every getView call instead of
 * recycling one. The row at selectedPosition gets the highlight colour and the others a
 * transparent background. A tap on a row passes its position to the listener. setSelectedPosition
 * only stores the index, so the highlight moves on the next redraw, for example after
 * notifyDataSetChanged.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.FilterFirstCategory;
import net.ixleria.mobilelibrary.ui.CategoryFilterUI;

public class CategoryFirstFilterAdapter extends MyBaseAdapter {
	private ArrayList<FilterFirstCategory> mData;
	/**
	 * Index of the highlighted row; starts at 0, so the first category is highlighted until it is
	 * changed.
	 */
	private int selectedPosition = 0;
	private CategoryFilterUI.CateClickListener mListener;

	public CategoryFirstFilterAdapter(Context mContext,
                                      ArrayList<FilterFirstCategory> data, CategoryFilterUI.CateClickListener listener) {
		super(mContext);
		mData = data;
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; callers needing the category must index the data list
		// themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FilterFirstCategory category = mData.get(position);
		View view = View.inflate(mContext, R.layout.item_filter_firstcate, null);
		if (position == selectedPosition) {
			view.setBackgroundColor(mContext.getResources().getColor(R.color.filter_selector_color));
		} else {
			view.setBackgroundColor(mContext.getResources().getColor(R.color.tran));
		}
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onClick(position);
			}
		});

		ImageView icon = (ImageView) view.findViewById(R.id.filter_cate_icon);
		TextView filter_cate_text = (TextView) view.findViewById(R.id.filter_cate_text);
		// A null entry still yields a highlighted or plain row, just with no text.
		if (category != null) {
			filter_cate_text.setText(category.getName());
		}
		return view;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
}
