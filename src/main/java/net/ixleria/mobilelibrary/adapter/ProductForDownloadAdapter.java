/*
 * Binds a list of downloaded knowledge beans to rows that show a title and, in delete mode, a
 * selection marker. Selection lives in mSelectedMap, keyed by knowledge id. Row clicks,
 * isSelected, getDeleteList, selectAll and cancelSelectAll all read or write that map. Each
 * mutator calls notifyDataSetChanged so the visible rows redraw. A row click toggles selection in
 * delete mode and otherwise forwards to the grid listener. A long click outside delete mode hands
 * the bean to the callback from setDelListener, which is called without a null check, so it should
 * be set before rows can be long-clicked.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeUpdateLibBean;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.ui.DownloadManagerUI;
import net.ixleria.mobilelibrary.utils.OnGridItemControlListener;

/**
 * 描述：下载列表适配器
 */
public class ProductForDownloadAdapter extends MyBaseAdapter {

    private Context mContext;
    private List<IxleriaKnowledgeUpdateLibBean> mData;
    private OnGridItemControlListener<IxleriaKnowledgeUpdateLibBean> mGridItemControlListener;
    private List<String> displayedImages = Collections.synchronizedList(new LinkedList<>());
    private boolean isDelModel;
    /**
     * Knowledge id mapped to a selected flag; an id with no entry counts as unselected in
     * isSelected.
     */
    private HashMap<String, Boolean> mSelectedMap;
    private DownloadManagerUI.IDelDownLoad iDelDownLoad;


    public ProductForDownloadAdapter(Context context, List<IxleriaKnowledgeUpdateLibBean> data) {
        super(context);
        mContext = context;
        mData = data;
        // Runs after mData is assigned because initSelectData walks getCount(), so every bean
        // present at construction starts unselected.
        initSelectData(false);


    }



    /** 回调接口 **/
    public void setCallBack(OnGridItemControlListener gridItemControlListener) {
        mGridItemControlListener = gridItemControlListener;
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
        IxleriaKnowledgeUpdateLibBean downloadBean = (IxleriaKnowledgeUpdateLibBean) getItem(position);
        // Knowledge is parsed from the item's intro JSON on every bind, and the click listener
        // below uses the bean's knowledge id rather than this parsed id.
        Knowledge knowledge = Knowledge.fromJson(downloadBean.getKnowledge_intro());

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so layout params declared on the row layout's root are
            // not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hasdown_list_ui, null);
            holder.layoutSelected = (LinearLayout) convertView.findViewById(R.id.layout_selected);
            holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textTitle.setText(knowledge.getName());

        // Both branches set visibility and background because recycled rows may carry state from
        // another item.
        if (isDelModel) {
            holder.layoutSelected.setVisibility(View.VISIBLE);
            if (isSelected(downloadBean)) {
                holder.layoutSelected.setBackgroundResource(R.drawable.icon_selected);
            } else {
                holder.layoutSelected.setBackgroundResource(R.drawable.icon_selected_normal);
            }
        } else {
            holder.layoutSelected.setVisibility(View.GONE);
        }


        // A new listener is attached on every bind so the captured position and bean belong to the
        // row now shown, not to the row the view was recycled from.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDelModel) {
                    // Writes the inverse of the current flag, e.g. an unselected bean becomes
                    // true; refreshDeleteMap then notifies so the icon swaps.
                    refreshDeleteMap(downloadBean.getKnowledge_id(), !isSelected(downloadBean));
                } else {
                    if (mGridItemControlListener != null) {
                        mGridItemControlListener.onViewDetail(position, downloadBean, false);
                    }
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // In delete mode a long click does nothing, but returning true still consumes it
                // so the click listener does not also fire.
                if (!isDelModel)
                    iDelDownLoad.delDownLoadBean(v,downloadBean);

                return true;
            }
        });
        return convertView;
    }
    /**
     * 长按删除
     *
     * @param iDelDownLoad 删除接口的引用
     */
    public void setDelListener(DownloadManagerUI.IDelDownLoad iDelDownLoad) {
        this.iDelDownLoad =iDelDownLoad;
    }

    class ViewHolder {
        public TextView textTitle;
        public LinearLayout layoutSelected;
    }

    /**
     * Same effect as updateSelectMap: store the flag and redraw.
     */
    public void refreshDeleteMap(String knowledge_id, boolean isAdd) {
        mSelectedMap.put(knowledge_id, isAdd);
        this.notifyDataSetChanged();
    }

    public void setDelModel(boolean isDelModel) {
        this.isDelModel = isDelModel;
        this.notifyDataSetChanged();
    }

    public void delSelected(List<IxleriaKnowledgeUpdateLibBean> selectedKnowledges) {
        // removeAll matches by the bean's equals; map entries for removed ids stay, but
        // getDeleteList only walks mData so they are never returned.
        mData.removeAll(selectedKnowledges);
        this.notifyDataSetChanged();
    }




    /**
     * Linear scan comparing keys with equals; gives the stored flag, or false when the id was
     * never put in the map.
     */
    public boolean isSelected(IxleriaKnowledgeUpdateLibBean bean) {
        for (Map.Entry<String, Boolean> entry : mSelectedMap.entrySet()) {
            if (entry.getKey().equals(bean.getKnowledge_id())) {
                return entry.getValue();
            }
        }
        return false;
    }

    public void updateSelectMap(String knowledge_id, boolean isAdd) {
        mSelectedMap.put(knowledge_id, isAdd);
        this.notifyDataSetChanged();
    }

    /**
     * Walks mData, so the result follows display order and holds only beans still in the list.
     */
    public ArrayList<IxleriaKnowledgeUpdateLibBean> getDeleteList() {
        ArrayList<IxleriaKnowledgeUpdateLibBean> array = new ArrayList<IxleriaKnowledgeUpdateLibBean>();
        for(IxleriaKnowledgeUpdateLibBean downloadBean : mData) {
            if(isSelected(downloadBean)) {
                array.add(downloadBean);
            }
        }
        return array;
    }


    public void removeSingle(int position) {
        // Removes by index only; the bean's map entry is left in place.
        mData.remove(position);
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the whole map, which drops any earlier selection. The map is keyed by knowledge
     * id here, as isSelected and selectAll look up by knowledge id.
     */
    public void initSelectData(boolean initFlag) {
        mSelectedMap = new HashMap<String, Boolean>();
        for (int i = 0; i < getCount(); i++) {
            mSelectedMap.put(mData.get(i).getKnowledge_id(), initFlag);
        }
    }


    public void selectAll() {
        // Also creates entries for beans added to mData after initSelectData ran.
        for(IxleriaKnowledgeUpdateLibBean downloadBean : mData) {
            mSelectedMap.put(downloadBean.getKnowledge_id(), true);
        }
        this.notifyDataSetChanged();
    }


    public void cancelSelectAll() {
        // Puts an explicit false for each current bean rather than clearing the map.
        for(IxleriaKnowledgeUpdateLibBean downloadBean : mData) {
            mSelectedMap.put(downloadBean.getKnowledge_id(), false);
        }
        this.notifyDataSetChanged();
    }
}
