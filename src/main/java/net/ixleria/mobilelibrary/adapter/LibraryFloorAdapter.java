/*
 * Shows each LibFloor's name in a row and opens the floor introduction screen when a row is
 * tapped. Rows are recycled through a holder, and the click listener is set again on every bind so
 * it always refers to the floor currently shown.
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
import net.ixleria.mobilelibrary.bean.LibFloor;
import net.ixleria.mobilelibrary.ui.LibraryFloorIntroUI;

/**
 * Floors of the library by name. A tap opens LibraryFloorIntroUI for that floor with the extras
 * "floor_id" and "floor_name" it reads.
 */
public class LibraryFloorAdapter extends MyBaseAdapter {
	/**
	 * A null list shows no rows through getCount.
	 */
	private ArrayList<LibFloor> mData;

	public LibraryFloorAdapter(Context context, ArrayList<LibFloor> data) {
		super(context);
		mData = data;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_library_floor, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.library_floor_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// There is no null check on the entry, so every element of the list must be non-null.
		final LibFloor floor = mData.get(position);
		holder.name.setText(floor.getFloorName());
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LibraryFloorIntroUI.class);
				// The id and name go out as String extras under literal keys, which the receiving
				// screen must read with the same names.
				intent.putExtra("floor_id", floor.getId());
				intent.putExtra("floor_name", floor.getFloorName());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView name;
	}
}
