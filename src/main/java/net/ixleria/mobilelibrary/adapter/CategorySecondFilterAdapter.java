/*
 * Feeds a ListView with the second-level filter tags, one name per row, and opens the third-level
 * screen when a row is tapped. setData swaps the list, and a null list shows no rows. Each row's
 * click listener captures its own tag, and that tag's product list and name travel to
 * CategoryFilterThirdUI as Intent extras.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.FilterSecondCategory;
import net.ixleria.mobilelibrary.common.IntentKey;
import net.ixleria.mobilelibrary.ui.CategoryFilterThirdUI;

/**
 * Right column of the category filter: the tags of the selected first-level category. A tap on a
 * tag opens CategoryFilterThirdUI with the tag's products and name.
 */
public class CategorySecondFilterAdapter extends MyBaseAdapter {
	/**
	 * May be null: getCount treats null as empty, while getItem and getView expect a list.
	 */
	private ArrayList<FilterSecondCategory> mData;

	public CategorySecondFilterAdapter(Context context,
			ArrayList<FilterSecondCategory> data) {
		super(context);
		mData = data;
	}

	/**
	 * Replaces the tags shown and redraws the list.
	 */
	public void setData(ArrayList<FilterSecondCategory> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row reuses the holder stored in its tag, so findViewById runs only when a row
		// is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_filter_secondcate, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.filter_second_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FilterSecondCategory category = mData.get(position);
		// A null entry shows an empty name, and its click does nothing.
		holder.name.setText(category == null ? "" : category.getName());
		// The listener is replaced on every bind, so a recycled row opens the tag it shows now,
		// not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (category != null) {
					goToThirdFilter(category);
				}
			}
		});
		return convertView;
	}

	private void goToThirdFilter(FilterSecondCategory category) {
		Intent intent = new Intent(mContext, CategoryFilterThirdUI.class);
		// The receiving screen reads both extras under these IntentKey names.
		intent.putExtra(IntentKey.FILTER_PRODUCTS, category.getProductList());
		intent.putExtra(IntentKey.FILTER_SUBNAME, category.getName());
		mContext.startActivity(intent);
	}

	static class ViewHolder {
		TextView name;
	}
}
