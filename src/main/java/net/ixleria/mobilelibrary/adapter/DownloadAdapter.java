/*
 * Backs a grid of downloads still in progress. The product list it is given is flattened into one
 * list of knowledge items, and each row shows a title, a progress ring and a pause icon chosen
 * from the item's download state. A map from knowledge id to a flag holds the rows ticked for
 * deletion. In delete mode each row shows a tick overlay read from that map, and the select,
 * cancel and refresh methods rewrite the map and redraw. Taps go to the grid item listener along
 * with the row's selection flag, and long presses go to the delete listener. initKnowledges must
 * run before initSelectData, because the map is filled by position from the flat list.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeUpdateLibBean;
import net.ixleria.koolearndownlodlib.bean.IxleriaProductDownloadLibBean;
import net.ixleria.koolearndownlodlib.bean.VIDEODOWNLOADSTATELIBTYPE;
import net.ixleria.lib.net.Utils.LogUtil;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.ui.DownloadManagerUI;
import net.ixleria.mobilelibrary.utils.OnGridItemControlListener;
import net.ixleria.mobilelibrary.widget.PercentCircleView;

/**
 * des: 下载中 适配器
 */
public class DownloadAdapter extends MyBaseAdapter {

    private static final String TAG = DownloadAdapter.class.getName();
    /**
     * Caches the row's child views and is stored as the row's tag, so a recycled row skips the
     * findViewById lookups.
     */
    class ViewHolder{
        public TextView textTitle;
        public PercentCircleView percentCircleView;
        public ImageView pauseIv;
        public LinearLayout itemLayout, layoutSelected;

    }

    private Context mContext;
    /**
     * Flat list rebuilt by initKnowledges. Every adapter position indexes into this list, not into
     * mData.
     */
    private List<IxleriaKnowledgeUpdateLibBean> mKnowledges = new ArrayList<>();
    private List<IxleriaProductDownloadLibBean> mData;
    private OnGridItemControlListener<IxleriaKnowledgeUpdateLibBean> mOnGridItemControlListener;
    private boolean isDelModel;
    private DownloadManagerUI.IDelDownLoad delListener;

    /**
     * Returns the live map. initSelectData later swaps in a new map, so a reference taken earlier
     * stops tracking the adapter.
     */
    public HashMap<String, Boolean> getSelectedDada() {
         return selectedDada;
    }

    /**存放删除条目的容器*/
    private HashMap<String,Boolean> selectedDada;

    /**
     * The order matters: initKnowledges fills mKnowledges before initSelectData sizes the map from
     * getCount.
     */
    public DownloadAdapter(Context context, List<IxleriaProductDownloadLibBean> datas) {
        super(context);
        mContext = context;
        mData = datas;
        initKnowledges();
        initSelectData(false);
    }

    public void setCallBack(OnGridItemControlListener onGridItemControlListener){
        mOnGridItemControlListener = onGridItemControlListener;
    }


    /**
     * Rebuilds the flat list but neither redraws nor resets the selection map. Ids not yet in the
     * map read as unselected in isSelected.
     */
    public void setData(List<IxleriaProductDownloadLibBean> list){
        mData = list;
        initKnowledges();
    }

    /**
     * Builds a fresh map with one key per knowledge id, all set to value. Duplicate ids share one
     * entry, and an empty list gives an empty map.
     */
    public void initSelectData(boolean value){
        selectedDada = new HashMap<>();
        for(int i = 0;i < getCount();i++){
            selectedDada.put( mKnowledges.get(i).getKnowledge_id(),value);
        }
    }

   /**
    * Concatenates each product's knowledge beans in product order. For example, products holding 2
    * and 3 items fill positions 0-1 and 2-4. The beans are the same objects the products hold, so
    * a state set through mKnowledges is also seen through mData.
    */
   private void initKnowledges(){

       mKnowledges.clear();
       for (int i = 0; i < mData.size(); i++) {
           mKnowledges.addAll(mData.get(i).getmKnowledgeDownloadBeans());
       }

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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final IxleriaKnowledgeUpdateLibBean updateBean = mKnowledges.get(position);
        if(updateBean == null) {
            return null;
        }
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the layout's root layout parameters are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_download_grid,null);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.layout_item);
            holder.layoutSelected = (LinearLayout) convertView.findViewById(R.id.layout_selected);
            holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            holder.percentCircleView = (PercentCircleView)convertView.findViewById(R.id.percentCircleView);
            holder.pauseIv =  (ImageView) convertView.findViewById(R.id.iv_pause);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textTitle.setText(updateBean.getKnowledge_name());
        int current = 0;
        Log.d(TAG, "getView==>getProgressCurrent="+updateBean.getProgressCurrent()+", getAllprogressNums="+updateBean.getAllprogressNums());
        // The percentage is computed unless the current count equals the total and the total is at
        // most 1. For example, 1 of 1 or 0 of 0 leaves current at 0, while 3 of 3 gives 100.
        if(updateBean.getProgressCurrent() != updateBean.getAllprogressNums() || updateBean.getAllprogressNums() > 1) {
            current = generateProgressPercent(updateBean.getProgressCurrent(),updateBean.getAllprogressNums());
        }
        Log.d(TAG,"Knowledge_name:"+updateBean.getKnowledge_name() + "--Knowledge_id =="+updateBean.getKnowledge_id() + " current = " + current + ", getDownloadState="+updateBean.getDownloadState());
        holder.percentCircleView.setVisibility(View.VISIBLE);
        // Clamped to 100 because the current count can exceed the total.
        if(current > 100) {
            current = 100;
        }

        // WAIT, LOADING and ERROR show the ring's progress. PAUSE and NORMAL show the pause icon
        // instead. Any other state leaves the visibilities from the row's previous binding.
        if(updateBean.getDownloadState() == VIDEODOWNLOADSTATELIBTYPE.WAIT.value) {
            viewPauseIvAndProgressImageView(ViewTypeEnum1.pause, holder);
        } else if(updateBean.getDownloadState() == VIDEODOWNLOADSTATELIBTYPE.LOADING.value) {
            viewPauseIvAndProgressImageView(ViewTypeEnum1.downLoading, holder);
        } else if(updateBean.getDownloadState() == VIDEODOWNLOADSTATELIBTYPE.PAUSE.value ||
                updateBean.getDownloadState() == VIDEODOWNLOADSTATELIBTYPE.NORMAL.value ) {
            viewPauseIvAndProgressImageView(ViewTypeEnum1.startUp,holder);
        } else if(updateBean.getDownloadState() == VIDEODOWNLOADSTATELIBTYPE.ERROR.value ) {
            viewPauseIvAndProgressImageView(ViewTypeEnum1.downLoadFailed,holder);
        }
        holder.percentCircleView.setProgress(current);

        if (null != selectedDada && null != updateBean) {

            // The tick overlay appears only in delete mode, and its drawable reflects the
            // selection map.
            if (isDelModel) {
                holder.layoutSelected.setVisibility(View.VISIBLE);
                if (isSelected(updateBean)) {
                    holder.layoutSelected.setBackgroundResource(R.drawable.icon_selected);
                } else {
                    holder.layoutSelected.setBackgroundResource(R.drawable.icon_selected_normal);
                }
            } else {
                holder.layoutSelected.setVisibility(View.GONE);
            }
        }

        // Listeners are recreated on every bind so that a recycled row reports its current
        // position and bean.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnGridItemControlListener != null) {
                            mOnGridItemControlListener.onViewDetail(position, updateBean, isSelected(updateBean));
                        }
                    }
                });
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                                                     @Override
                                                     public boolean onLongClick(View view) {
                                                         // Returning true consumes the long press, so the
                                                         // click listener does not also fire. delListener
                                                         // comes from setDelListener.
                                                         delListener.delDownLoadBean(view,updateBean);
                                                         return true;
                                                     }
                                                 }
        );
        return convertView;
    }

    /**
     * Switches delete mode and redraws every row so the overlays appear or vanish.
     */
    public void setDelModel(boolean delPosition) {
        isDelModel = delPosition;
        notifyDataSetChanged();
    }


    private static enum ViewTypeEnum1 {
        pause, downLoading, startUp, downLoadFailed
    }

    //进度条和图片动态显示
    private void viewPauseIvAndProgressImageView(ViewTypeEnum1 viewtype, DownloadAdapter.ViewHolder holder) {
        // Only startUp shows the pause icon and hides the ring's progress. The other three values
        // all hide the icon and show progress.
        if (viewtype == ViewTypeEnum1.pause) {
            holder.pauseIv.setVisibility(View.GONE);
            holder.percentCircleView.setProgressVisibility(View.VISIBLE);
        } else if(viewtype ==ViewTypeEnum1.downLoading) {
            holder.pauseIv.setVisibility(View.GONE);
            holder.percentCircleView.setProgressVisibility(View.VISIBLE);
        } else if(viewtype == ViewTypeEnum1.startUp) {
            holder.pauseIv.setVisibility(View.VISIBLE);
            holder.percentCircleView.setProgressVisibility(View.GONE);
        } else if(viewtype == ViewTypeEnum1.downLoadFailed) {
            holder.pauseIv.setVisibility(View.GONE);
            holder.percentCircleView.setProgressVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear scan of the map entries. An id with no entry yields false.
     */
    public boolean isSelected(IxleriaKnowledgeUpdateLibBean ixleriaKnowledgeUpdateLibBean) {
        for(Map.Entry<String,Boolean> entry : selectedDada.entrySet()){
            if(entry.getKey().equals(ixleriaKnowledgeUpdateLibBean.getKnowledge_id())){
                return entry.getValue();
            }
        }
        return false;
    }

    /**
     * Stores the flag for any id, even one not in the list, then redraws.
     */
    public void refreshDeleteMap(String knowledge_id,boolean selectAdd){
        selectedDada.put(knowledge_id,selectAdd);
        notifyDataSetChanged();
    }
    /**
     * Clears the selection by rebuilding the map with every current id set to false.
     */
    public void cancelSelectAll(){
        initSelectData(false);
        notifyDataSetChanged();
    }
    /**
     * Marks every id in the flat list true. Entries for ids no longer listed are left as they are.
     */
    public void selectAll(){
        for(IxleriaKnowledgeUpdateLibBean downloadBean:mKnowledges){
            selectedDada.put(downloadBean.getKnowledge_id(),true);
        }
        notifyDataSetChanged();
    }
    /**
     * Collects selected beans in list order. Duplicate ids share one flag, so they are included or
     * left out together.
     */
    public ArrayList<IxleriaKnowledgeUpdateLibBean> getSelectedList(){
        ArrayList<IxleriaKnowledgeUpdateLibBean> ids = new ArrayList<>();
        for(IxleriaKnowledgeUpdateLibBean downloadBean:mKnowledges){
            if(isSelected(downloadBean)){
                ids.add(downloadBean);
            }
        }
        return ids;
    }
    /**
     * Updates only the first bean with a matching id. It redraws even when nothing matches.
     */
    public void setDownloadState(String knowledgeId, int downloadState) {
        for (int i = 0; i < mKnowledges.size(); i++) {
            if (mKnowledges.get(i).getKnowledge_id().equals(knowledgeId)) {
                mKnowledges.get(i).setDownloadState(downloadState);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * The division is done in long arithmetic before the value becomes a float, so fractions are
     * dropped. For example, 37 of 150 gives 3700 / 150 = 24. A max of 0 or less gives 0.
     */
    private int generateProgressPercent(long progress, long maxProgress) {
        LogUtil.d(TAG, "totalSize : " + maxProgress + ", completedSize : " + progress);
        float percent = 0;

        if (maxProgress > 0) {
            percent = progress * 100 / maxProgress;
        }

        return (int)percent;
    }

    public void setDelListener(DownloadManagerUI.IDelDownLoad delListener){
        this.delListener = delListener;
    }
}
