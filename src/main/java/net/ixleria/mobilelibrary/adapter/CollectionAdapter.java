/*
 * Lists a user's collections by knowledge title and supports a multi-select delete mode. Selection
 * lives in mDeleteMap, keyed by collection id and kept apart from the row list; setShowSelectImg
 * toggles the check marks, while refreshDeleteMap, selectAll and deselectAll change flags and
 * refresh. getDeleteList then reports the marked ids and deleteCollections removes them from both
 * the list and the map. Taps go to the grid listener with the row's current flag, and long presses
 * go to the delete callback set by setDelListener.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.Collection;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.ui.DownloadManagerUI;
import net.ixleria.mobilelibrary.utils.OnGridItemControlListener;

public class CollectionAdapter extends MyBaseAdapter {

	/**
	 * Ids missing from the map count as unselected (see isSelected); the constructor seeds every
	 * initial id with false.
	 */
	private Map<Integer, Boolean> mDeleteMap;
	/**
	 * The same list the caller passed in, so removals here are visible to the caller, and
	 * getDataList returns it rather than a copy.
	 */
	private ArrayList<Collection> mData;
	boolean isShowSelectImg = false;
	private Context mContext;
	private OnGridItemControlListener<Collection> mGridItemControlListener;
	private DownloadManagerUI.IDelDownLoad iDelDownLoad;

	public CollectionAdapter(Context context, ArrayList<Collection> data) {
		super(context);
		mContext = context;
		mData = data;
		mDeleteMap = new HashMap<>();
		for (Collection c : mData) {
			mDeleteMap.put(c.getId(), false);
		}
	}

	public void setCallBack(OnGridItemControlListener<Collection> gridItemControlListener) {
		mGridItemControlListener = gridItemControlListener;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	public ArrayList<Collection> getDataList(){
		return mData;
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
		final Collection collection = (Collection) getItem(position);
		// Each Collection must carry a Knowledge, whose name becomes the row title.
		Knowledge knowledge = collection.getKnowledge();

		ViewHolder viewHolder;
		// Rows are recycled through the tag-held ViewHolder, so every bind must set the title and
		// the selection view's visibility and background again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_knowledge_public, null);
			viewHolder.layoutSelected = (LinearLayout) convertView.findViewById(R.id.layout_selected);
			viewHolder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.textTitle.setText(knowledge.getName());
		if (isShowSelectImg) {
			viewHolder.layoutSelected.setVisibility(View.VISIBLE);
			if (isSelected(collection.getId())) {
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
					mGridItemControlListener.onViewDetail(position, collection, isSelected(collection.getId()));
				}
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// iDelDownLoad is used without a null check, so setDelListener must be called
				// before rows can be long-pressed. Returning true consumes the press so no
				// ordinary click follows.
				iDelDownLoad.delDownLoadBean(v,collection);
				return true;
			}
		});

		return convertView;
	}

	public boolean isSelected(int id) {
		// An unknown id yields false, e.g. an item added to mData after construction without a
		// refreshDeleteMap call.
		return mDeleteMap.containsKey(id) ? mDeleteMap.get(id) : false;
	}

	public void refreshDeleteMap(int id, boolean needDelete) {
		mDeleteMap.put(id, needDelete);
		notifyDataSetChanged();
	}

	/**
	 * Order follows HashMap iteration, not list order: flags {3:true, 5:false, 8:true} give 3 and
	 * 8 in hash order.
	 */
	public ArrayList<Integer> getDeleteList() {
		ArrayList<Integer> deleteList = new ArrayList<>();
		for (Map.Entry<Integer, Boolean> entry : mDeleteMap.entrySet()) {
			if (entry.getValue()) {
				deleteList.add(entry.getKey());
			}
		}
		return deleteList;
	}

	public void deleteCollections(ArrayList<Integer> deleteList) {
		for (int i = 0; i < deleteList.size(); i++) {
			// The break after removing leaves the for-each before its iterator advances again,
			// which would otherwise throw ConcurrentModificationException; ids not found are
			// skipped.
			for (Collection c : mData) {
				if (c.getId() == deleteList.get(i)) {
					mData.remove(c);
					mDeleteMap.remove(c.getId());
					break;
				}
			}
		}
		notifyDataSetChanged();
	}

	public void removeSingle(int position) {
		// The entry is read before removal because its id is the map key to drop.
		Collection collection = mData.get(position);
		mDeleteMap.remove(collection.getId());
		mData.remove(position);
		notifyDataSetChanged();
	}

	public void selectAll() {
		// Only ids in the current list are touched; map entries for rows no longer in the list
		// keep their old flag.
		for (Collection c : mData) {
			mDeleteMap.put(c.getId(), true);
		}
		notifyDataSetChanged();
	}

	public void deselectAll() {
		for (Collection c : mData) {
			mDeleteMap.put(c.getId(), false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Hiding the marks keeps the flags, so they reappear unchanged when shown again.
	 */
	public void setShowSelectImg(boolean showSelectImg) {
		isShowSelectImg = showSelectImg;
		notifyDataSetChanged();
	}

	/*
  ViewHolder
   */
	class ViewHolder {
		public LinearLayout layoutSelected;
		public TextView textTitle;
	}

	/*
	设置监听回调
	 */
	public void setDelListener(DownloadManagerUI.IDelDownLoad iDelDownLoad){
		this.iDelDownLoad = iDelDownLoad;
	}
}
