/*
 * Backs a drag-to-reorder list of product names. remove and insert change the caller's list
 * directly, so after a drag getData returns the same list in its new order.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.Product;

public class SubscriptionSortAdapter extends BaseAdapter {
    private ArrayList<Product> mData;

    private Context mContext;
    
    public SubscriptionSortAdapter(Context context, ArrayList<Product> list) {
        mContext = context;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        if (mData == null && mData.size() <= 0) {
            view = new View(mContext);
        } else {
            // A fresh row showing the product name is inflated for every position.
            view =LayoutInflater.from(mContext)
                    .inflate(R.layout.item_subscription_drag_sort, null);
            TextView textView = (TextView)view.findViewById(R.id.text);
            textView.setText(mData.get(position).getProductName());
        }
        return view;
    }
    
    public void remove(Object obj){
        // Removes the first element equal to obj by Product.equals; nothing changes if there is no
        // match.
        mData.remove(obj);
    }
    
    /**
     * obj must be a Product and pos must lie between 0 and the current size, inclusive.
     */
    public void insert(Object obj, int pos){
        mData.add(pos, (Product)obj);
    }
    
    public ArrayList<Product> getData(){
        return mData;
    }
}
