/*
 * Shows a list of spoken-content text entries, inflating one of two layouts per entry according to
 * its content type. setData swaps the list and redraws.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.SpokenContent;
import net.ixleria.mobilelibrary.db.PreferencesCommons;

public class SpokenContentAdapter extends MyBaseAdapter {
	private ArrayList<SpokenContent> mData;

	public SpokenContentAdapter(Context context, ArrayList<SpokenContent> list) {
		super(context);
		// mContext and mPreferencesCommons are fields inherited from MyBaseAdapter.
		mContext = context;
		mPreferencesCommons = PreferencesCommons.getInstance(mContext);
		this.mData = list;
	}

	@Override
	public int getCount() {
		return mData.size();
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
		SpokenContent content = (SpokenContent) getItem(position);
		// A null entry gets no view.
		if (content == null) {
			return null;
		}

		View view = null;
		// 内容类型为1时使用布局a，其余使用布局b
		if (1 == content.getContentType()) {
			// A new view is inflated on every call, because the two layouts differ and convertView
			// is not checked for which one it holds.
			view = View.inflate(mContext, R.layout.spoken_content_item_a, null);
		} else {
			view = View.inflate(mContext, R.layout.spoken_content_item_b, null);
		}

		TextView contentView = (TextView) view.findViewById(R.id.spoken_content);
		contentView.setText(content.getContent());

		return view;
	}

	/**
	 * Replaces the list reference and rebinds the rows.
	 */
	public void setData(ArrayList<SpokenContent> list){
		this.mData = list;
		notifyDataSetChanged();
	}
	
}
