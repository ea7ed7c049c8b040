/*
 * Feeds a list view of Product rows, showing each product's name and icon and, in delete mode, a
 * tick overlay per row. Selection lives in mSelectedStateMap, keyed by the product id as a string
 * and seeded to false for every product in the constructor. getView reads isDelModel and the map
 * to show or hide the overlay. A click either toggles the map through refreshDeleteMap or opens
 * MyWrongQuestionListUI for that product. Callers switch modes with setDelModel, then read the
 * result through getSelectedList or getDeleteMap.
 */
package net.ixleria.mobilelibrary.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.ui.MyWrongQuestionListUI;
import net.ixleria.mobilelibrary.widget.CustomImageView;

public class MyWrongProductAdapter extends MyBaseAdapter {

    /**
     * Backing list; rows follow its order, and getItemId returns the position, so ids shift if the
     * list is reordered.
     */
    private ArrayList<Product> mData;

    private Context mContext;

    /**
     * 单选Map
     */
    private HashMap<String, Boolean> mSelectedStateMap;

    /**
     * 是否是删除模式
     */
    private boolean isDelModel;

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {

        /**
         * 文本
         */
        public TextView textTitle;

        /**
         * 选中
         */
        public LinearLayout layoutSelected;

        /**
         * 视图
         */
        public CustomImageView imgThumbnail;
    }

    /**
     * Every product starts deselected, e.g. ids 5 and 7 give keys "5" and "7" both mapped to
     * false; products sharing an id share one entry, so toggling one toggles both.
     */
    public MyWrongProductAdapter(Context context, ArrayList<Product> data) {
        super(context);
        mContext = context;
        mPreferencesCommons = PreferencesCommons.getInstance(mContext);
        mData = data;
        mSelectedStateMap = new HashMap<String, Boolean>();
        for (Product bean : mData) {
            mSelectedStateMap.put(String.valueOf(bean.getId()), false);
        }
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
        final Product product = (Product) getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wrong_ui, null);
            viewHolder.imgThumbnail = (CustomImageView) convertView.findViewById(R.id.img_thumbnail);
            viewHolder.layoutSelected = (LinearLayout) convertView.findViewById(R.id.layout_selected);
            viewHolder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            // The holder is stored on the view so the else branch can recover it when the list
            // hands this row back for reuse.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textTitle.setText(product.getProductName());

       
        // Image options come from the base adapter; the completion callback does nothing.
        ImageLoader.getInstance().displayImage(product.getIcon_file(), viewHolder.imgThumbnail, mNormalOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }
        });
        // The overlay shows only in delete mode and only for selected products; every other case
        // hides it, which also clears state left on a recycled row.
        if(isDelModel){
            if(isSelected(String.valueOf(product.getId()))){
                viewHolder.layoutSelected.setVisibility(View.VISIBLE);
            }else{
                viewHolder.layoutSelected.setVisibility(View.GONE);
            }
        }else {
            viewHolder.layoutSelected.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind, so a recycled row acts on the product it shows
        // now, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDelModel) {
                    // Flips this product's flag; refreshDeleteMap also redraws, so the overlay
                    // follows the new state.
                    refreshDeleteMap(String.valueOf(product.getId()), !isSelected(String.valueOf(product.getId())));
                } else {
                    Intent intent = new Intent(mContext, MyWrongQuestionListUI.class);
                    // Putting a Product as an extra requires it to be Serializable or Parcelable;
                    // the cast below requires the adapter's context to be an Activity, which gets
                    // the result back with request code 21.
                    intent.putExtra("product", product);
                    ((Activity) mContext).startActivityForResult(intent, 21);
                }
            }
        });
        return convertView;
    }

    /**
     * Ids never put in the map count as not selected, so a missing key returns false instead of
     * unboxing null.
     */
    public boolean isSelected(String item) {
        if (mSelectedStateMap.containsKey(item)) {
            return mSelectedStateMap.get(item);
        }
        return false;
    }

    public void refreshDeleteMap(String item, boolean isDel) {
        mSelectedStateMap.put(item, isDel);
        notifyDataSetChanged();
    }

    /**
     * Does not redraw; the caller must call notifyDataSetChanged, or rows keep their old overlay
     * state.
     */
    public void setDelModel(boolean isDelModel) {
        this.isDelModel = isDelModel;
    }

    public void deselectAll() {
        for (Product item : mData) {
            mSelectedStateMap.put(String.valueOf(item.getId()), false);
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        for (Product item : mData) {
            mSelectedStateMap.put(String.valueOf(item.getId()), true);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller show up in later isSelected
     * calls.
     */
    public HashMap<String, Boolean> getDeleteMap() {
        return mSelectedStateMap;
    }

    /**
     * Gives the same answer as isSelected(String) for the product's id, but finds it by scanning
     * every entry, so it costs time linear in the map size.
     */
    public boolean isSelected(Product bean) {
        boolean result = false;
        for (Map.Entry<String, Boolean> map : mSelectedStateMap.entrySet()) {
            String key = map.getKey();
            if (key.equals(String.valueOf(bean.getId()))) {
                result = map.getValue();
                break;
            }
        }
        return result;
    }

    /**
     * Collects selected products in list order; e.g. with ids 1, 2, 3 and only "2" set true, it
     * returns just the second product.
     */
    public ArrayList<Product> getSelectedList() {
        ArrayList<Product> selectedList = new ArrayList<Product>();
        for (Product bean : mData) {
            if (isSelected(bean)) {
                selectedList.add(bean);
            }
        }
        return selectedList;
    }
}
