/*
 * Groups a flat record list into rows of two and binds each row to a layout holding a left and
 * right cell. Each row is a HashMap with key 0 for the left record and key 1 for the right one
 * when present. mList holds the records and mData the derived rows. fillRows appends rows built
 * from mList, so any change to mList has to be followed by clearing mData and refilling, as
 * deleteRecords does. mDownloadMap tracks selection by record id. Title and thumbnail taps reach
 * the listener with false, selection-marker taps with true, and the video badge only shows a
 * toast.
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
import net.ixleria.mobilelibrary.bean.Record;
import net.ixleria.mobilelibrary.utils.OnGridItemControlListener;
import net.ixleria.mobilelibrary.utils.Utils;
import net.ixleria.mobilelibrary.widget.ToastFactory;

/**
 * 按日期排序Adapter，每行显示两条记录
 */
public class RecordBaseAdapter extends MyBaseAdapter {

    private Context mContext;
    /* 原始记录列表 */
    private ArrayList<Record> mList;
    /* 数据源集合 */
    private ArrayList<HashMap<Integer, Record>> mData;
    private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    private OnGridItemControlListener<Record> mOnRecordControlListener;
    /**
     * Record id mapped to selected flag, seeded false for each record in mList.
     */
    private Map<String, Boolean> mDownloadMap;

    public RecordBaseAdapter(Context context, ArrayList<Record> list) {
        super(context);
        mContext = context;
        mList = list;
        mDownloadMap = new HashMap<String, Boolean>();

        for (Record record : mList) {
            mDownloadMap.put(record.getId(), false);
        }

        // 将数据转换为每行含两条数据的集合
        mData = new ArrayList<HashMap<Integer, Record>>();
        // mList must be assigned and mData created before this call, since fillRows reads the one
        // and appends to the other.
        fillRows();
    }

    /**
     * Appends, never clears, so callers start from an empty mData.
     */
    private void fillRows() {
        int size = mList.size();
        // Row count is size/2 rounded up: 5 records give 5/2+1 = 3 rows, {0:r0,1:r1}, {0:r2,1:r3},
        // {0:r4}; an empty list gives 0 rows.
        for (int i = 0; i < (size % 2 == 0 ? size / 2 : size / 2 + 1); i++) {
            HashMap<Integer, Record> map = new HashMap<Integer, Record>();
            map.put(0, mList.get(i * 2));
            // Only the last row of an odd-sized list fails this check and gets no key 1.
            if (i * 2 + 1 < size) {
                map.put(1, mList.get(i * 2 + 1));
            }
            mData.add(map);
        }
    }

    public void setCallBack(OnGridItemControlListener<Record> callBack) {
        this.mOnRecordControlListener = callBack;
    }

    @Override
    public int getCount() {
        // Counts rows, not records, so position throughout this adapter is a row index.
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
        // Unchecked cast; getItem always returns one of the row maps built by fillRows.
        HashMap<Integer, Record> map = (HashMap<Integer, Record>) getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record_base_sort_by_date, null);
            //除头部（日期），一行含两条数据，共用一个holder
            convertView.setTag(findView(convertView, holder));
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Key 0 is present in every row built by fillRows, so the left cell is always filled.
        fillFirstData(holder, map.get(0), position);
        if (map.get(1) != null) {
            // Restored to VISIBLE here because a recycled row may have hidden the right cell for a
            // one-record row.
            holder.mLayoutItemSecond.setVisibility(View.VISIBLE);
            fillSecondData(holder, map.get(1), position);
        } else {
            // INVISIBLE rather than GONE keeps the single left cell at half width. A recycled row
            // that later gets a second record is made visible again above.
            holder.mLayoutItemSecond.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Runs once per inflated row. Both cells reuse the same child ids, so each lookup is scoped to
     * its own cell layout; a search from convertView would return the first cell's views.
     */
    private ViewHolder findView(View convertView, ViewHolder holder) {

        holder.mLayoutDate = (LinearLayout) convertView.findViewById(R.id.layout_date);
        holder.mTextDate = (TextView) convertView.findViewById(R.id.text_date);

        holder.mLayoutItemFirst = (LinearLayout) convertView.findViewById(R.id.layout_item_first);
        holder.mLayoutItemSecond = (LinearLayout) convertView.findViewById(R.id.layout_item_second);

        holder.mImgThumbnailFirst = (ImageView) holder.mLayoutItemFirst.findViewById(R.id.img_thumbnail);
        holder.mLayoutSelectedFirst = (LinearLayout) holder.mLayoutItemFirst.findViewById(R.id.layout_selected);
        holder.mTextTitleFirst = (TextView) holder.mLayoutItemFirst.findViewById(R.id.text_title);
        holder.mLayoutVedioFirst = (LinearLayout) holder.mLayoutItemFirst.findViewById(R.id.layout_vedio);


        holder.mImgThumbnailSecond = (ImageView) holder.mLayoutItemSecond.findViewById(R.id.img_thumbnail);
        holder.mLayoutSelectedSecond = (LinearLayout) holder.mLayoutItemSecond.findViewById(R.id.layout_selected);
        holder.mTextTitleSecond = (TextView) holder.mLayoutItemSecond.findViewById(R.id.text_title);
        holder.mLayoutVedioSecond = (LinearLayout) holder.mLayoutItemSecond.findViewById(R.id.layout_vedio);

        return holder;
    }


    /**
     * The position passed on to the listener is the row index, so both records in a row report the
     * same position.
     */
    private void fillFirstData(ViewHolder holder, final Record record, final int position) {
        holder.mTextTitleFirst.setText(record.getKnowledge().getName());
        // Type 0 shows the video badge; other types hide it.
        if (record.getKnowledge().getType() == Integer.parseInt("0")) {
            holder.mLayoutVedioFirst.setVisibility(View.VISIBLE);
        } else {
            holder.mLayoutVedioFirst.setVisibility(View.GONE);
        }

        // Always uses mNormalOptions, whatever the knowledge type.
        if (!displayedImages.contains(record.getKnowledge().getId())) {
            ImageLoader.getInstance().displayImage(record.getKnowledge().generateThumbnailUrl(),
                    holder.mImgThumbnailFirst,
                    mNormalOptions,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        }
                    });
        }

        // Visible only when the record's id is flagged true in mDownloadMap.
        if (Utils.isMapSelected(mDownloadMap, record.getId())) {
            holder.mLayoutSelectedFirst.setVisibility(View.VISIBLE);
        } else {
            holder.mLayoutSelectedFirst.setVisibility(View.GONE);
        }


        /** 设置单击事件 */
        holder.mTextTitleFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRecordControlListener != null) {
                    mOnRecordControlListener.onViewDetail(position, record, false);
                }
            }
        });

        holder.mImgThumbnailFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRecordControlListener != null) {
                    mOnRecordControlListener.onViewDetail(position, record, false);
                }
            }
        });

        /** 设置选中事件 */
        holder.mLayoutSelectedFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRecordControlListener != null) {
                    mOnRecordControlListener.onViewDetail(position, record, true);
                }
            }
        });

        // The video badge does not reach the listener; it only shows a toast.
        holder.mLayoutVedioFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastFactory.showToast(mContext, "播放视频");
            }
        });
    }

    /**
     * Mirrors fillFirstData for the right cell, using the second-cell views from the holder.
     */
    private void fillSecondData(ViewHolder holder, final Record record, final int position) {
        holder.mTextTitleSecond.setText(record.getKnowledge().getName());

        if (record.getKnowledge().getType() == Integer.parseInt("0")) {
            holder.mLayoutVedioSecond.setVisibility(View.VISIBLE);
        } else {
            holder.mLayoutVedioSecond.setVisibility(View.GONE);
        }

        if (!displayedImages.contains(record.getKnowledge().getId())) {
            ImageLoader.getInstance().displayImage(record.getKnowledge().generateThumbnailUrl(),
                    holder.mImgThumbnailSecond,
                    mNormalOptions,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        }
                    });
        }

        // The flag is read straight from mDownloadMap, which the constructor seeds for every
        // record id present at construction.
        if (mDownloadMap.get(record.getId())) {
            holder.mLayoutSelectedSecond.setVisibility(View.VISIBLE);
        } else {
            holder.mLayoutSelectedSecond.setVisibility(View.GONE);
        }

        holder.mTextTitleSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRecordControlListener != null) {
                    mOnRecordControlListener.onViewDetail(position, record, false);
                }
            }
        });

        holder.mImgThumbnailSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRecordControlListener != null) {
                    mOnRecordControlListener.onViewDetail(position, record, false);
                }
            }
        });

        holder.mLayoutSelectedSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRecordControlListener != null) {
                    mOnRecordControlListener.onViewDetail(position, record, true);
                }
            }
        });

        // Like the left cell, the badge tap only shows a toast.
        holder.mLayoutVedioSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastFactory.showToast(mContext, "播放视频");
            }
        });
    }


    /**
     * One holder per row, holding the date header views and the views of both cells.
     */
    class ViewHolder {
        // 日期
        public LinearLayout mLayoutDate;
        public TextView mTextDate;

        // 按日期排序，单行有两个Knowledge数据源
        public LinearLayout mLayoutItemFirst;
        public LinearLayout mLayoutItemSecond;

        // 第一项信息对象
        public ImageView mImgThumbnailFirst;
        public LinearLayout mLayoutSelectedFirst;
        public TextView mTextTitleFirst;
        public LinearLayout mLayoutVedioFirst;


        // 第二项信息对象
        public ImageView mImgThumbnailSecond;
        public LinearLayout mLayoutSelectedSecond;
        public TextView mTextTitleSecond;
        public LinearLayout mLayoutVedioSecond;
    }


    /**
     * Stores the flag for the id and redraws the rows.
     */
    public void refreshDeleteMap(String id, boolean isAdd) {
        mDownloadMap.put(id, isAdd);
        this.notifyDataSetChanged();
    }

    /**
     * Ids come out in HashMap iteration order. Deleted ids are removed from the map by
     * deleteRecords.
     */
    public ArrayList<String> getDeleteList() {
        ArrayList<String> array = new ArrayList<String>();
        for (Map.Entry<String, Boolean> entry : mDownloadMap.entrySet()) {
            if (entry.getValue()) {
                array.add(entry.getKey());
            }
        }
        return array;
    }

    /**
     * Removes records from mList and mDownloadMap, then rebuilds the rows in mData.
     */
    public void deleteRecords(ArrayList<String> list) {
        for (int i = 0; i < list.size(); i++) {
            mDownloadMap.remove(list.get(i));
            // Removes only the first record with the id; the break also exits the for-each before
            // its iterator advances past the change.
            for (Record record : mList) {
                if (record.getId().equals(list.get(i))) {
                    mList.remove(record);
                    break;
                }
            }
        }
        // Cleared first because fillRows appends; without it the old rows would remain ahead of
        // the new ones.
        mData.clear();
        fillRows();
        this.notifyDataSetChanged();
    }

    /**
     * Iterates mList, so records removed by deleteRecords are not selected again; their map
     * entries were removed.
     */
    public void selectAll() {
        for (Record record : mList) {
            mDownloadMap.put(record.getId(), true);
        }
        this.notifyDataSetChanged();
    }


    public void deselectAll() {
        // Writes explicit false for every record in mList rather than clearing the map.
        for (Record record : mList) {
            mDownloadMap.put(record.getId(), false);
        }
        this.notifyDataSetChanged();
    }
}
