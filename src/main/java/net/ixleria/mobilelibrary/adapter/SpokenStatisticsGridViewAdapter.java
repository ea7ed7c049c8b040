/*
 * Fills a grid with one numbered cell per SpokenData. A cell's background shows whether it has a
 * recording, and tapping a cell passes its position and the shared Knowledge to the listener from
 * setOnClickListener.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.bean.SpokenData;
import net.ixleria.mobilelibrary.ui.SpokenStatisticsUI;

public class SpokenStatisticsGridViewAdapter extends MyBaseAdapter {
    private ArrayList<SpokenData> spokenDataList = null;
    /**
     * Called on each cell tap without a null check, so it has to be set before the grid can be
     * tapped.
     */
    private SpokenStatisticsUI.ItemOnclickListener listener;
    private Context mContext;
    /**
     * The same Knowledge object is passed with every click, whatever the cell.
     */
    private Knowledge knowledge;

    public  SpokenStatisticsGridViewAdapter(Context context, ArrayList<SpokenData> spokenDataList, Knowledge knowledge){
        super(context);
        this.spokenDataList = spokenDataList;
        mContext = context;
        this.knowledge = knowledge;
    }

    public void setOnClickListener(SpokenStatisticsUI.ItemOnclickListener listener){
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return spokenDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return spokenDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SpokenData spoken = spokenDataList.get(position);
        ViewHolder vh = null;
        if( convertView == null){
            vh = new ViewHolder();
            // The inflater comes from the system service, and a ViewHolder keeps the number label
            // so recycled cells skip findViewById.
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_statistics_gridview, null);
            vh.text_index = (TextView) convertView.findViewById(R.id.text_index);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }
        // Numbers are 1-based: position 0 shows "1".
        vh.text_index.setText(String.valueOf((position+1)));
        // Both branches set a background, because a recycled cell still carries the one from its
        // last position.
        if(spoken.getRecord_flag()>0){
            convertView.setBackgroundResource(R.drawable.spoken_statistics_answ_selector);
        }else{
            convertView.setBackgroundResource(R.drawable.spoken_statistics_unansw_selector);
        }
        // The listener is reset on every bind so a recycled cell reports its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.click(position, knowledge);
            }
        });
        return convertView;
    }
    class ViewHolder{
        TextView text_index;
    }
}
