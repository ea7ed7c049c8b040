/*
 * Lists the four side-menu entries, pairing each icon in mIconRes with the title at the same index
 * in mTitleRes, and highlights the row whose index equals mSelectedIndex. Changing the selection
 * through setSelectedIndex refreshes the list so every row redraws with the right background.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.ixleria.mobilelibrary.R;

/**
 * 菜单页适配器
 */
public class MenuPageAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater mInflater;

    // 图标
    private int[] mIconRes = {
            R.drawable.icon_menu_page_home,
            R.drawable.icon_menu_page_personal,
            R.drawable.icon_menu_page_download_manager,
            R.drawable.icon_menu_page_setting,
    };

    // 标题资源
    private int[] mTitleRes = {
            R.string.menu_page_home,
            R.string.menu_page_personal,
            R.string.menu_page_download_manager,
            R.string.menu_page_setting,
    };

    // 选中标识
    private int mSelectedIndex;

    /**
     * mSelectedIndex is stored as given; a value outside 0 to 3 highlights no row.
     */
    public MenuPageAdapter(Context mContext, int mSelectedIndex) {
        this.mContext = mContext;
        this.mSelectedIndex = mSelectedIndex;

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void setSelectedIndex(int mSelectedIndex) {
        this.mSelectedIndex = mSelectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count comes from the icon array, so both arrays must keep the same length and order.
        return mIconRes.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the icon resource id of the row.
        return mIconRes[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        // A new row sets up its holder and stores it in the view's tag; a recycled row reads the
        // holder back from that tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_menu, null);

            // 图标
            viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.img_menu_icon);

            // 标题
            viewHolder.textTitle = (TextView) convertView.findViewById(R.id.text_menu_title);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.imgIcon.setImageResource(mIconRes[position]);
        viewHolder.textTitle.setText(mContext.getString(mTitleRes[position]));

        // Both branches set a background, because a recycled row may still carry the highlight
        // from its previous position.
        if (position == mSelectedIndex) {
            convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_menu_item_pressed));
        } else {
            convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_menu_item_selector));
        }
        return convertView;
    }

    /**
     * Caches the icon and title views of one row.
     */
    private class ViewHolder {
        ImageView imgIcon;
        TextView textTitle;
    }
}
