/*
 * Shows records as grid cells with a thumbnail, title, consume time, video badge and selection
 * marker. mDeleteMap maps record id to a selected flag and is seeded false for each record.
 * refreshDeleteMap, selectAll and deselectAll set those flags, getDeleteList collects the true
 * ones, and deleteRecords drops both the map entries and the matching records. Taps on the title,
 * thumbnail or video badge reach the listener with false, and taps on the selection marker reach
 * it with true. The marker is visible only while its record is selected.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.bean.Record;
import net.ixleria.mobilelibrary.utils.OnGridItemControlListener;
import net.ixleria.mobilelibrary.utils.TimeUtil;
import net.ixleria.mobilelibrary.utils.Utils;

public class RecordAdapter extends MyBaseAdapter {

    private Context mContext;
    /**
     * Holds the caller's list by reference, as the constructor assigns it directly, so
     * deleteRecords also removes from the caller's list.
     */
    private ArrayList<Record> mData;
    private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    /**
     * Record id mapped to selected flag; records sharing an id share one entry.
     */
    private Map<String, Boolean> mDeleteMap;
    private OnGridItemControlListener<Record> mOnGridItemControlListener;

    public RecordAdapter(Context context, ArrayList<Record> data) {
        super(context);
        mContext = context;
        mData = data;
        mDeleteMap = new HashMap<String, Boolean>();
        for (Record record : mData) {
            // Every record starts unselected; getDeleteList returns nothing until a flag is set
            // true.
            mDeleteMap.put(record.getId(), false);
        }
    }

    public void setCallBack(OnGridItemControlListener callBack) {
        this.mOnGridItemControlListener = callBack;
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
        final Knowledge knowledge = record.getKnowledge();
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_public, null);
            holder.imgThumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
            holder.layoutSelected = (LinearLayout) convertView.findViewById(R.id.layout_selected);
            holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            holder.layoutVedio = (LinearLayout) convertView.findViewById(R.id.layout_vedio);
            holder.textConsumeTime = (TextView) convertView.findViewById(R.id.text_consume_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set visible on every bind because the same item layout is inflated by other adapters,
        // and a recycled view may arrive hidden.
        holder.textConsumeTime.setVisibility(View.VISIBLE);
        holder.textTitle.setText(knowledge.getName());
        // Formatting of the consume time is delegated to TimeUtil with the context.
        holder.textConsumeTime.setText(TimeUtil.generateConsumeTimeStr(mContext, record.getConsume_time()));
        // Type 0 marks a video and shows the video badge. Other types hide it, because rows are
        // recycled.
        if (knowledge.getType() == Integer.parseInt("0")) {
            holder.layoutVedio.setVisibility(View.VISIBLE);
        } else {
            holder.layoutVedio.setVisibility(View.GONE);
        }

        // Loads only when the knowledge id is not in displayedImages; type 0 uses mVedioOptions
        // and other types mNormalOptions, both inherited from MyBaseAdapter.
        if (!displayedImages.contains(knowledge.getId())) {
            ImageLoader.getInstance().displayImage(knowledge.generateThumbnailUrl(),
                    holder.imgThumbnail,
                    knowledge.getType() == Integer.parseInt("0") ? mVedioOptions : mNormalOptions,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        }
                    });
        }

        // getItem(position) here is the same record captured above; the marker shows only when its
        // id is flagged true.
        if (Utils.isMapSelected(mDeleteMap, ((Record) getItem(position)).getId())) {
            holder.layoutSelected.setVisibility(View.VISIBLE);
        } else {
            holder.layoutSelected.setVisibility(View.GONE);
        }

        // Listeners are rebuilt on each bind so the captured position and record match the current
        // row after recycling.
        holder.textTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnGridItemControlListener != null) {
                    mOnGridItemControlListener.onViewDetail(position, record, false);
                }
            }
        });

        holder.imgThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnGridItemControlListener != null) {
                    mOnGridItemControlListener.onViewDetail(position, record, false);
                }
            }
        });

        // The true flag lets the listener tell a marker tap apart from a tap on the title,
        // thumbnail or badge.
        holder.layoutSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnGridItemControlListener != null) {
                    mOnGridItemControlListener.onViewDetail(position, record, true);
                }
            }
        });

        holder.layoutVedio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnGridItemControlListener != null) {
                    mOnGridItemControlListener.onViewDetail(position, record, false);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        public ImageView imgThumbnail;
        public LinearLayout layoutSelected;
        public TextView textTitle;
        public LinearLayout layoutVedio;
        public TextView textConsumeTime;
    }

    /**
     * Adds the id if absent; one notify redraws all rows.
     */
    public void refreshDeleteMap(String id, boolean isAdd) {
        mDeleteMap.put(id, isAdd);
        this.notifyDataSetChanged();
    }

    /**
     * Returns ids in HashMap iteration order, which need not match display order. Deleted ids are
     * removed from the map by deleteRecords.
     */
    public ArrayList<String> getDeleteList() {
        ArrayList<String> array = new ArrayList<String>();
        for (Map.Entry<String, Boolean> entry : mDeleteMap.entrySet()) {
            if (entry.getValue()) {
                array.add(entry.getKey());
            }
        }
        return array;
    }

    /**
     * For each id, removes only the first record with that id; the break also leaves the loop
     * before the iterator advances past the change. The id is removed from the selection map too.
     */
    public void deleteRecords(ArrayList<String> list) {
        for (int i = 0; i < list.size(); i++) {
            mDeleteMap.remove(list.get(i));
            for (Record record : mData) {
                if (record.getId().equals(list.get(i))) {
                    mData.remove(record);
                    break;
                }
            }
        }
        // Notifies once after all removals rather than per id.
        this.notifyDataSetChanged();
    }

    public void selectAll() {
        // Also adds entries for records missing from the map, such as ones appended to mData
        // later.
        for (Record record : mData) {
            mDeleteMap.put(record.getId(), true);
        }
        this.notifyDataSetChanged();
    }


    public void deselectAll() {
        // Stores explicit false values for every current record instead of clearing the map.
        for (Record record : mData) {
            mDeleteMap.put(record.getId(), false);
        }
        this.notifyDataSetChanged();
    }
}
