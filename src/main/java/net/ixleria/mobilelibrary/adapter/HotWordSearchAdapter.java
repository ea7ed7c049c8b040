/*
 * Shows hot search words in a grid, one TextView per HotName, and opens SearchCourseResultUI with
 * the tapped word passed under the "name" extra. It relies on MyBaseAdapter for the context and
 * reads its own list directly in getCount, getItem and getView.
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
import net.ixleria.mobilelibrary.bean.HotName;
import net.ixleria.mobilelibrary.ui.SearchCourseResultUI;

public class HotWordSearchAdapter extends MyBaseAdapter {

    private ArrayList<HotName> mData;
    public HotWordSearchAdapter(Context context,
            ArrayList<HotName> data) {
        super(context);
        mData = data;
        mContext = context;

    }
    
    @Override
    public int getCount() {
        // The list must not be null, because a null list fails here.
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
        final HotName hotName = mData.get(position);
        // A new row is inflated on every call, without a parent, and convertView is not reused.
        final View layout = LayoutInflater.from(mContext).inflate(R.layout.item_search_gridview, null);
        TextView text_hot_name = (TextView) layout.findViewById(R.id.search_hot_tv);
        // Kept final so the click listener sends this row's word.
        final String hName=hotName.getName();
        text_hot_name.setText(hName);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToSearchResult(hName);
            }
        });
        return layout;
    }
    
    /**
     * Starts the result screen from the adapter's context, with the word under the "name" key.
     */
    private void goToSearchResult(String name){
        Intent intent = new Intent(mContext,SearchCourseResultUI.class);
        intent.putExtra("name",name);
        mContext.startActivity(intent);
    }
    
}
