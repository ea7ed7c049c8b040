/*
 * Sorts the given records newest first by begin time, splits them into runs that share a year and
 * month, and gives each run its own RecordItemAdapter at the same index as its group. Each outer
 * row hosts a nested ListView bound to its group's adapter, with a date header taken from the
 * group's first record. Selection lives in each Record's selected flag. refreshDeleteMap,
 * getDeleteList, selectAll and deselectAll read or change that flag per group, and deleteRecords
 * hands the selected records back to the group adapters. Detail and delete events from inner rows
 * are forwarded to the listeners set through setCallBack and setDelListener.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.Record;
import net.ixleria.mobilelibrary.ui.DownloadManagerUI;
import net.ixleria.mobilelibrary.utils.OnGridGroupItemControlListener;
import net.ixleria.mobilelibrary.utils.OnGridItemControlListener;

/**
 * 用户行为记录按年月分组显示，每组一个列表
 */
public class RecordBaseAdapter1 extends BaseAdapter {

	private Context mContext;
	/**
	 * The caller's own list; getData sorts it in place, so the caller sees the new order too.
	 */
	private ArrayList<Record> mListData;
	/**
	 * Group i holds the records of one year-month and is shown by mAdapterList.get(i); every
	 * method that takes a group index relies on that pairing.
	 */
	private ArrayList<ArrayList<Record>> mGroupData = new ArrayList<ArrayList<Record>>();
	private OnGridGroupItemControlListener<Record> mOnGridGroupItemControlListener;
	private ArrayList<RecordItemAdapter> mAdapterList;

	public RecordBaseAdapter1(Context cxt, ArrayList<Record> data) {
		mContext = cxt;
		mListData = data;
		// Clears any selection left from earlier use, so every group starts with nothing marked
		// for deletion.
		for(Record record : mListData) {
			record.setSelected(false);
		}
		mAdapterList = new ArrayList<RecordItemAdapter>();
		// The groups must exist before the loop below, which creates one item adapter per group in
		// the same order.
		getData();
		for (int i = 0; i < mGroupData.size(); i++) {
			mAdapterList.add(new RecordItemAdapter(cxt, mGroupData.get(i)));
		}
	}

	public void setCallBack(
			OnGridGroupItemControlListener<Record> onGridGroupItemControlListener) {
		mOnGridGroupItemControlListener = onGridGroupItemControlListener;
	}

	public ArrayList<ArrayList<Record>> getGroupData() {
		return mGroupData;
	}

	/**
	 * Fills mGroupData without clearing it first, so it is meant to run once, from the
	 * constructor; a second call would append the groups again.
	 */
	private void getData() {
		//对list按照时间的先后排好顺序 
		Collections.sort(mListData, new Comparator<Record>() {
			public int compare(Record object1, Record object2) {
				Date date1=new Date(object1.getBegin_time());
				Date date2=new Date(object2.getBegin_time());
				if(date1.before(date2)){
					return 1;
				}else if(date2.before(date1)){
					return -1;
				}else{
					return 0;
				}
			}
		});
		ArrayList<Record> groupItem = null;
		for (int i = 0; i < mListData.size(); i++) {
			if (i == 0) {
				groupItem = new ArrayList<Record>();
				groupItem.add(mListData.get(i));
			} else {
				// A record joins the open group only if both year and month match the group's last
				// record. Because the list is sorted, each month's records are adjacent: Mar 2015,
				// Mar 2015, Feb 2015 gives one group of two and one group of one.
				if (mListData.get(i).getFormatDisplayTime().get("year")
						.equals(groupItem.get(groupItem.size() - 1)
								.getFormatDisplayTime().get("year"))) {
					if (mListData.get(i).getFormatDisplayTime().get("month")
							.equals(groupItem.get(groupItem.size() - 1)
									.getFormatDisplayTime().get("month"))) {
						groupItem.add(mListData.get(i));
					} else {
						mGroupData.add(groupItem);
						groupItem = new ArrayList<Record>();
						groupItem.add(mListData.get(i));
					}
				} else {
					mGroupData.add(groupItem);
					groupItem = new ArrayList<Record>();
					groupItem.add(mListData.get(i));
				}
			}
		}
		// Closes the last open group; for an empty input groupItem stays null and no group is
		// added.
		if (groupItem != null) {
			mGroupData.add(groupItem);
		}
	}

	/**
	 * One row per year-month group, not one per record.
	 */
	public int getCount() {
		return mGroupData.size();
	}

	public Object getItem(int position) {
		return mGroupData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public RecordItemAdapter getItemAdapter(int position) {
		return mAdapterList.get(position);
	}

	public ArrayList<RecordItemAdapter> getAdapters() {
		return mAdapterList;
	}

	/**
	 * The inner adapter's listeners are replaced on every bind, so the events they forward carry
	 * this row's current groupPosition.
	 */
	public View getView(final int groupPosition, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_record_base_sort_by_date1, null);
			holder.item = (ListView) convertView.findViewById(R.id.item);
			holder.textDate = (TextView) convertView
					.findViewById(R.id.text_date);
			holder.layoutDate = (LinearLayout) convertView
					.findViewById(R.id.layout_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mAdapterList.get(groupPosition).setCallBack(
				new OnGridItemControlListener<Record>() {
					public void onViewDetail(int childPosition, Record item, boolean isSelected) {
						if (mOnGridGroupItemControlListener != null) {
							mOnGridGroupItemControlListener.onViewDetail(
									groupPosition, childPosition, item, isSelected);
						}
					}
				});
		mAdapterList.get(groupPosition).setDelListener(new DownloadManagerUI.IDelDownLoad() {
			
			@Override
			public void delDownLoadBean(View v, Object product) {
				// Forwards to the listener from setDelListener without a null check, so that
				// listener must be set before any delete is triggered.
				iDelDownLoad.delDownLoadBean(v, product);
			}
		});
		holder.item.setAdapter(mAdapterList.get(groupPosition));
		// An empty group hides its date header instead of reading a first record.
		if (getItem(groupPosition) != null
				&& ((ArrayList<Record>) getItem(groupPosition)).size() > 0) {
			holder.layoutDate.setVisibility(View.VISIBLE);
			holder.textDate.setText(((ArrayList<Record>) getItem(groupPosition))
					.get(0).getDisplayTime());
		} else {
			holder.layoutDate.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Marks the first record whose id matches and refreshes only that group's adapter; any later
	 * record with the same id is left unchanged.
	 */
	public void refreshDeleteMap(String id, boolean isSelected) {
		for (int i = 0; i < mGroupData.size(); i++) {
			for (Record record : mGroupData.get(i)) {
				if (record.getId().equals(id)) {
					record.setSelected(isSelected);
					mAdapterList.get(i).notifyDataSetChanged();
					return;
				}
			}
		}
	}
	
	/**
	 * Maps group index to a map of position-in-group to record for every selected record; each
	 * group gets an entry, which is empty when nothing in it is selected.
	 */
	public HashMap<Integer, HashMap<Integer, Record>> getDeleteList() {
		HashMap<Integer, HashMap<Integer, Record>> map = new HashMap<Integer, HashMap<Integer,Record>>();
		for (int i = 0; i < mGroupData.size(); i++) {
			HashMap<Integer, Record> item = new HashMap<Integer, Record>();
			for (int j = 0; j < mGroupData.get(i).size(); j++) {
				if (mGroupData.get(i).get(j).isSelected()) {
					item.put(j, mGroupData.get(i).get(j));
				}
			}
			map.put(i, item);
		}
		return map;
	}
	
	/**
	 * Keys must be group indices as produced by getDeleteList; the position keys are ignored and
	 * only the records are passed to that group's adapter. mGroupData itself is not pruned here,
	 * so getCount stays the same.
	 */
	public void deleteRecords(HashMap<Integer, HashMap<Integer, Record>> map) {
		for (Map.Entry<Integer, HashMap<Integer, Record>> entry : map.entrySet()) {
			ArrayList<Record> list = new ArrayList<Record>();
			for (Map.Entry<Integer, Record>  e: entry.getValue().entrySet()) {
				list.add(e.getValue());
			}
			mAdapterList.get(entry.getKey()).remove(list);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Each group adapter marks its own rows, then the outer list rebinds so every nested ListView
	 * is refreshed.
	 */
	public void selectAll() {
		for (int i = 0; i < mGroupData.size(); i++) {
			mAdapterList.get(i).selectAll();
		}
		notifyDataSetChanged();
	}
	
	public void deselectAll() {
		for (int i = 0; i < mGroupData.size(); i++) {
			mAdapterList.get(i).deselectAll();
		}
		notifyDataSetChanged();
	}

	/**
	 * Caches the nested list, the date label and its container for a recycled row.
	 */
	class ViewHolder {
		ListView item;
		TextView textDate;
		LinearLayout layoutDate;
	}
	
	/**
	 * Receives delete requests from the rows of every group through the listeners set in getView.
	 */
	private DownloadManagerUI.IDelDownLoad iDelDownLoad;
	
	public void setDelListener(DownloadManagerUI.IDelDownLoad iDelDownLoad) {
		this.iDelDownLoad = iDelDownLoad;
	}
}
