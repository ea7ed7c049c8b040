/*
 * Lists the study records of one month group by knowledge name and drives a selection mode for
 * deleting them. The selection flag lives on each Record, so selectAll, deselectAll and changes
 * made elsewhere show in every adapter sharing those objects. showSelectImg toggles the check
 * marks, and each of these calls ends with notifyDataSetChanged. A tap reports the record and its
 * selection state to the grid callback; a long press hands the record to the delete listener.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.Record;
import net.ixleria.mobilelibrary.ui.DownloadManagerUI;
import net.ixleria.mobilelibrary.utils.OnGridItemControlListener;

/**
 * 一个月份分组内的学习记录列表。选中状态保存在 Record 自身，
 * 列表与 RecordBaseAdapter1 的分组共用同一个 ArrayList。
 */
public class RecordItemAdapter extends MyBaseAdapter {

	private ArrayList<Record> mData;
	private boolean isShowSelectImg = false;
	/**
	 * Optional: taps are ignored while it is unset.
	 */
	private OnGridItemControlListener<Record> mGridItemControlListener;
	/**
	 * Must be set through setDelListener before any long press, because onLongClick calls it
	 * without a null check.
	 */
	private DownloadManagerUI.IDelDownLoad iDelDownLoad;

	public RecordItemAdapter(Context context, ArrayList<Record> data) {
		super(context);
		mData = data;
	}

	public void setCallBack(OnGridItemControlListener<Record> gridItemControlListener) {
		mGridItemControlListener = gridItemControlListener;
	}

	public void setDelListener(DownloadManagerUI.IDelDownLoad iDelDownLoad) {
		this.iDelDownLoad = iDelDownLoad;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Record record = (Record) getItem(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with no parent, so the layout_ parameters on the layout's root are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_knowledge_public, null);
			viewHolder.layoutSelected = (LinearLayout) convertView.findViewById(R.id.layout_selected);
			viewHolder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every record must have a non-null knowledge object.
		viewHolder.textTitle.setText(record.getKnowledge().getName());
		if (isShowSelectImg) {
			viewHolder.layoutSelected.setVisibility(View.VISIBLE);
			if (record.isSelected()) {
				viewHolder.layoutSelected.setBackgroundResource(R.drawable.icon_selected);
			} else {
				viewHolder.layoutSelected.setBackgroundResource(R.drawable.icon_selected_normal);
			}
		} else {
			viewHolder.layoutSelected.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGridItemControlListener != null) {
					// The position passed is the index within this month group, not within the
					// whole list.
					mGridItemControlListener.onViewDetail(position, record, record.isSelected());
				}
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				iDelDownLoad.delDownLoadBean(v, record);
				// Returning true consumes the long press, so the ordinary click does not also
				// fire.
				return true;
			}
		});

		return convertView;
	}

	/**
	 * 删除指定的记录（同一对象），并刷新列表
	 */
	public void remove(ArrayList<Record> list) {
		mData.removeAll(list);
		notifyDataSetChanged();
	}

	public void selectAll() {
		for (Record record : mData) {
			record.setSelected(true);
		}
		notifyDataSetChanged();
	}

	public void deselectAll() {
		for (Record record : mData) {
			record.setSelected(false);
		}
		notifyDataSetChanged();
	}

	public void showSelectImg(boolean showSelectImg) {
		isShowSelectImg = showSelectImg;
		notifyDataSetChanged();
	}

	class ViewHolder {
		public LinearLayout layoutSelected;
		public TextView textTitle;
	}
}
