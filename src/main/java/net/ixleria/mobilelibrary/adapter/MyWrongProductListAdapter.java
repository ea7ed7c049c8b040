/*
 * Lists the Knowledge entries of one product as titled rows, with a delete mode that shows a tick
 * box on each row. Selection is kept in mSelectedStateMap keyed by knowledge id. initSelectData
 * rebuilds it from the current entries, while selectAll, cancelSelectAll and refreshDeleteMap
 * change it and redraw. Outside delete mode a click opens ViewDetailUI through toWebView for some
 * entry types, and a long press is handed to the listener set by setDelListener. After a delete
 * the caller finds entries with getSelectedList and drops them with delSelected.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.ui.DownloadManagerUI;
import net.ixleria.mobilelibrary.ui.ViewDetailUI;

public class MyWrongProductListAdapter extends MyBaseAdapter {

    /**
     * Taken from the product's getKnowledgeList in the constructor; delSelected removes entries
     * from this same list object.
     */
    private ArrayList<Knowledge> mKnowledges;

    /**
     * Kept only to fill the product extras that toWebView puts on the detail intent.
     */
    private Product mProduct;
    private Context mContext;

    /**
     * 单选Map
     */
    private HashMap<String, Boolean> mSelectedStateMap;

    /**
     * 是否是删除模式
     */
    private boolean isDelModel;

    class ViewHolder {

        /**
         * 文本
         */
        public TextView textTitle;

        /**
         * 选中
         */
        public LinearLayout layoutSelected;
    }

    /**
     * The product and its knowledge list must be non-null, since both are dereferenced here and
     * again by getCount.
     */
    public MyWrongProductListAdapter(Context context, Product product) {
        super(context);
        mContext = context;
        mProduct = product;
        mPreferencesCommons = PreferencesCommons.getInstance(mContext);
        mKnowledges = product.getKnowledgeList();
        mSelectedStateMap = new HashMap<String, Boolean>();
        // Must run after mKnowledges is assigned, because initSelectData loops up to getCount().
        initSelectData(false);

    }

    @Override
    public int getCount() {
        return mKnowledges.size();

    }

    @Override
    public Object getItem(int position) {
        return mKnowledges.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Knowledge knowledge = (Knowledge) getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wrong_list_ui, null);
            viewHolder.layoutSelected = (LinearLayout) convertView.findViewById(R.id.layout_selected);
            viewHolder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textTitle.setText(knowledge.getName());

        // In delete mode every row shows the box, and its background switches between the selected
        // and normal icons; outside delete mode the box is hidden.
        if (isDelModel) {
            viewHolder.layoutSelected.setVisibility(View.VISIBLE);
            if (isSelected(knowledge)) {
                viewHolder.layoutSelected.setBackgroundResource(R.drawable.icon_selected);
            } else {
                viewHolder.layoutSelected.setBackgroundResource(R.drawable.icon_selected_normal);
            }
        } else {
            viewHolder.layoutSelected.setVisibility(View.GONE);
        }
        // Rebound on every call so a recycled row acts on the knowledge it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDelModel) {
                    refreshDeleteMap(knowledge.getId(), !isSelected(knowledge));
                } else {
                    // Type 0 does nothing on click. Type 3 opens only when the exam type is 1 or
                    // 2, after building the exam URL and storing it on the knowledge; exam type 3
                    // or any other exam type does nothing. Every other type opens as it is.
                    if (knowledge.getType() != Integer.parseInt("0")) {
                        if (knowledge.getType() == Integer.parseInt("3")) {
                            if (knowledge.getExamType() == Integer.parseInt("3")) {

                            }else {
                                if (knowledge.getExamType() == Integer.parseInt("1")) {
                                    // The exam id is turned into a string by concatenation; e.g.
                                    // exam id 42 is passed as "42".
                                    String url = Knowledge.getKnowledgeUrlOfEXAM(mContext, knowledge.getExamType(), knowledge.getExamId()+"", 1);
                                    // setUrl changes the Knowledge object held in mKnowledges, so
                                    // the built URL stays on it after the detail screen closes.
                                    knowledge.setUrl(url);
                                    toWebView(knowledge);
                                } else if (knowledge.getExamType() == Integer.parseInt("2")) {
                                    String url = Knowledge.getKnowledgeUrlOfEXAM(mContext, knowledge.getExamType(), knowledge.getExamId()+"", 1);
                                    knowledge.setUrl(url);
                                    toWebView(knowledge);
                                }
                            }
                        } else {
                            toWebView(knowledge);
                        }
                    }
                }

            }
        });
        //长按事件
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // iDelDownLoad must be set through setDelListener first, or a long press throws
                // NullPointerException; returning true consumes the press so no click follows.
                iDelDownLoad.delDownLoadBean(v, knowledge);
                return true;
            }
        });
        return convertView;
    }

    /**
     * Replaces the map with a new one, so ids of removed entries are dropped and every current
     * entry gets the given value; e.g. after delSelected, this resets the keys to the remaining
     * ids only.
     */
    public void initSelectData(boolean type) {
        mSelectedStateMap = new HashMap<String, Boolean>();
        for (int i = 0; i < getCount(); i++) {
            mSelectedStateMap.put(mKnowledges.get(i).getId(), type);
        }
    }

    /**
     * Redraws right away so every row shows or hides its box for the new mode.
     */
    public void setDelModel(boolean isDelModel) {
        this.isDelModel = isDelModel;
        notifyDataSetChanged();
    }

    /**
     * Scans every entry for a key equal to the knowledge id; an id not in the map counts as not
     * selected.
     */
    public boolean isSelected(Knowledge bean) {
        boolean result = false;
        for (Map.Entry<String, Boolean> map : mSelectedStateMap.entrySet()) {
            String key = map.getKey();
            if (key.equals(bean.getId())) {
                result = map.getValue();
                break;
            }
        }
        return result;
    }

    public void refreshDeleteMap(String item, boolean isDel) {
        mSelectedStateMap.put(item, isDel);
        notifyDataSetChanged();
    }

    /**
     * Because initSelectData rebuilds the map, this also prunes ids of entries already removed by
     * delSelected.
     */
    public void cancelSelectAll() {
        initSelectData(false);
        notifyDataSetChanged();
    }

    /**
     * Marks each current entry; keys of removed entries, if any remain, are left as they were.
     */
    public void selectAll() {
        for (Knowledge item : mKnowledges) {
            mSelectedStateMap.put(item.getId(), true);
        }
        notifyDataSetChanged();
    }

    /**
     * Walks mKnowledges, not the map, so the result follows list order and skips ids that are only
     * left in the map.
     */
    public ArrayList<Knowledge> getSelectedList() {
        ArrayList<Knowledge> selectedList = new ArrayList<Knowledge>();
        for (Knowledge bean : mKnowledges) {
            if (isSelected(bean)) {
                selectedList.add(bean);
            }
        }
        return selectedList;
    }
    /**
     * Removes by Knowledge equality; the selection map keeps the removed ids until initSelectData
     * or cancelSelectAll rebuilds it, but getSelectedList ignores them.
     */
    public void delSelected(ArrayList<Knowledge> list){
        mKnowledges.removeAll(list);
        notifyDataSetChanged();
    }

    /**
     * Product id and category id travel as strings and both flags are false; it starts with
     * startActivity, so no result comes back to the caller.
     */
    public void toWebView(Knowledge knowledge) {
        Intent intent = new Intent(mContext, ViewDetailUI.class);
        intent.putExtra("knowledeg_detail_obj", knowledge);
        intent.putExtra("knowledeg_detail_product_id", String.valueOf(mProduct.getId()));
        intent.putExtra("isshow_download", false);
        intent.putExtra("knowledeg_IS_SHOWCOLLECTION", false);
        intent.putExtra("knowledeg_detail_category_id", "" + mProduct.getCategoryid());
        intent.putExtra("product", mProduct);
        mContext.startActivity(intent);
    }

    /**
     * Returns the live list, including removals made by delSelected.
     */
    public ArrayList<Knowledge> getKnowledges() {
        return mKnowledges;
    }

    /**
     * Receives long presses; it stays null until setDelListener is called.
     */
    private DownloadManagerUI.IDelDownLoad iDelDownLoad;

    /**
     * 暴露接口
     */
    public void setDelListener(DownloadManagerUI.IDelDownLoad iDelDownLoad) {
        this.iDelDownLoad = iDelDownLoad;
    }
}
