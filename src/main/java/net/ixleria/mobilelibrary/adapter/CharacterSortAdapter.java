/*
 * Binds a list of school names already sorted by first letter. SectionIndexer is implemented with
 * the first character of each item's sort letters as the section number. getView asks which
 * section a row belongs to and where that section starts; when the two match, the row is the first
 * of its letter and shows the letter header. Only the first match is found, so the list must be
 * sorted for each letter to get a single header.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.sidbar.CharacterSortModel;

import java.util.List;

/**
 * 学校列表适配器：按首字母排好序的列表，每个字母的第一行显示字母标题
 */
public class CharacterSortAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;

	private List<CharacterSortModel> mList;

	public CharacterSortAdapter(Context context, List<CharacterSortModel> list) {
		this.mContext = context;
		this.mList = list;
	}

	/**
	 * 列表数据变化时（如搜索过滤）调用，刷新ListView
	 */
	public void updateListView(List<CharacterSortModel> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_character_sort, parent, false);
			viewHolder.textLetter = (TextView) convertView.findViewById(R.id.tv_sort_letter);
			viewHolder.textName = (TextView) convertView.findViewById(R.id.tv_school_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CharacterSortModel model = mList.get(position);

		// 该位置是这个字母的第一项时显示字母标题
		int section = getSectionForPosition(position);
		// Example: items B, B, C at positions 0 to 2. Position 1 is in section 'B', which starts
		// at 0, so its header is hidden; position 2 finds 'C' starting at 2 and shows it. An item
		// with no letters gets section -1. getPositionForSection(-1) matches nothing and returns
		// -1, so that item never shows a header.
		if (position == getPositionForSection(section)) {
			viewHolder.textLetter.setVisibility(View.VISIBLE);
			viewHolder.textLetter.setText(model.getSortLetters());
		} else {
			viewHolder.textLetter.setVisibility(View.GONE);
		}

		viewHolder.textName.setText(model.getShowName());
		return convertView;
	}

	/**
	 * 某个位置所属分类的首字母char值
	 */
	@Override
	public int getSectionForPosition(int position) {
		String letters = mList.get(position).getSortLetters();
		return (letters == null || letters.length() == 0) ? -1 : letters.charAt(0);
	}

	/**
	 * 首字母为section的第一项的位置，没有时返回-1
	 */
	@Override
	public int getPositionForSection(int section) {
		// A linear scan on every call, so binding each row costs time proportional to the list
		// length.
		for (int i = 0; i < getCount(); i++) {
			String letters = mList.get(i).getSortLetters();
			if (letters != null && letters.length() > 0
					&& letters.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	private class ViewHolder {
		TextView textLetter;
		TextView textName;
	}
}
