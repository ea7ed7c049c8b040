/*
 * Backs a grid of finished downloads with one row per product. Each row shows a title, a thumbnail
 * loaded through Universal Image Loader, and two category labels. The second label is tinted
 * according to which known category-one name the product carries. Selection for deletion is a map
 * from product id to a flag, built by initSelectData and rewritten by the select, cancel and
 * refresh methods, each of which redraws. In delete mode each row shows a tick overlay from that
 * map, and taps go to the grid item listener with the row's selection flag.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ixleria.koolearndownlodlib.bean.IxleriaProductDownloadLibBean;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.ui.DownloadManagerUI;
import net.ixleria.mobilelibrary.utils.OnGridItemControlListener;
import net.ixleria.mobilelibrary.widget.CustomImageView;

/**
 * des: 已下载 适配器
 */
public class DownloadFinishAdapter extends MyBaseAdapter {
    /**
     * Caches the row's child views and is stored as the row's tag, so recycled rows skip the
     * lookups.
     */
    class ViewHolder{
        public TextView textTitle;
        public CustomImageView imgThumbnail;
        public LinearLayout itemLayout, layoutSelected,  layoutVedio;
        public TextView categoryOneTv;
        public TextView categoryTwoTv;
    }

    /**
     * Returns the live map. A later initSelectData replaces it with a new object.
     */
    public HashMap<String, Boolean> getSelectedDada() {
        return selectedDada;
    }

    /**存放删除条目的容器*/
    private HashMap<String,Boolean> selectedDada;

    private Context mContext;
    private List<IxleriaProductDownloadLibBean> mData;
    private OnGridItemControlListener<IxleriaProductDownloadLibBean> mOnGridItemControlListener;
    private boolean isDelModel;
    private DownloadManagerUI.IDelDownLoad delListener;

    /**
     * mData must be assigned before initSelectData, because the map is sized from getCount.
     */
    public DownloadFinishAdapter(Context context, List<IxleriaProductDownloadLibBean> datas) {
        super(context);
        mContext = context;
        mData = datas;
        initSelectData(false);
    }

    /**
     * Replaces the list only. Nothing is redrawn and the selection map keeps the old product ids,
     * so new ids read as unselected.
     */
    public void setData(List<IxleriaProductDownloadLibBean> datas){
        mData = datas;
    }

    /**
     * One entry per product id, all set to value. Duplicate ids collapse into one entry.
     */
    public void initSelectData(boolean value){
        selectedDada = new HashMap<>();
        for(int i = 0;i < getCount();i++){
            selectedDada.put(mData.get(i).getProduct_id(),value);
        }
    }

    public void setCallBack(OnGridItemControlListener onGridItemControlListener){
        mOnGridItemControlListener = onGridItemControlListener;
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
        final IxleriaProductDownloadLibBean productBean = mData.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.hasdownload_product_item,null);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.layout_item);
            holder.imgThumbnail = (CustomImageView) convertView.findViewById(R.id.iv_icon);
            holder.layoutSelected = (LinearLayout) convertView.findViewById(R.id.layout_selected);
            holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            holder.categoryOneTv = (TextView) convertView.findViewById(R.id.tv_category_one);
            holder.categoryTwoTv = (TextView) convertView.findViewById(R.id.tv_category_two);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textTitle.setText(productBean.getProduct_name());

        // Stays 0 when category one is empty or matches none of the known names.
        int bgResId = 0, colorResId = 0;
        String oneCategoryName = productBean.getOneCategoryName();
        if (!TextUtils.isEmpty(oneCategoryName)) {
            holder.categoryOneTv.setVisibility(View.VISIBLE);
            holder.categoryOneTv.setText(oneCategoryName);

            // The name is compared with localized strings. A match picks the background and text
            // colour for the second category label, not the first.
            if (mContext.getResources().getString(R.string.spkt).equals(oneCategoryName)) {
                bgResId = R.drawable.bg_video_classroom_radius;
                colorResId = R.color.video_classroom_category_two_color;
            } else if (mContext.getResources().getString(R.string.zstk).equals(oneCategoryName)) {
                bgResId = R.drawable.bg_question_bank_radius;
                colorResId = R.color.question_bank_category_two_color;
            } else if (mContext.getResources().getString(R.string.yssx).equals(oneCategoryName)) {
                bgResId = R.drawable.bg_film_appreciation_radius;
                colorResId = R.color.film_appreciation_category_two_color;
            } else if (mContext.getResources().getString(R.string.qwtt).equals(oneCategoryName)) {
                bgResId = R.drawable.bg_interest_listen_radius;
                colorResId = R.color.interest_listen_category_two_color;
            } else if (mContext.getResources().getString(R.string.ypkt).equals(oneCategoryName)) {
                bgResId = R.drawable.bg_audio_classroom_radius;
                colorResId = R.color.audio_classroom_category_two_color;
            } else if (mContext.getResources().getString(R.string.syyd).equals(oneCategoryName)) {
                bgResId = R.drawable.bg_bilingual_reading_radius;
                colorResId = R.color.bilingual_reading_category_two_color;
            } else if (mContext.getResources().getString(R.string.ydxl).equals(oneCategoryName)) {
                bgResId = R.drawable.bg_read_training_radius;
                colorResId = R.color.read_training_category_two_color;
            }
        } else {
            holder.categoryOneTv.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(productBean.getTwoCategoryName())) {
            holder.categoryTwoTv.setVisibility(View.VISIBLE);
            holder.categoryTwoTv.setText(productBean.getTwoCategoryName());
        } else {
            holder.categoryTwoTv.setVisibility(View.GONE);
        }

        // Applied only when category one matched. Otherwise the label keeps whatever background
        // and colour it already had.
        if (bgResId != 0) {
            holder.categoryTwoTv.setBackgroundResource(bgResId);
        }
        if (colorResId != 0) {
            holder.categoryTwoTv.setTextColor(mContext.getResources().getColor(colorResId));
        }


        // Loads the image asynchronously using the inherited mNormalOptions display options.
        ImageLoader.getInstance().displayImage(productBean.getProduct_image_url(), holder.imgThumbnail, mNormalOptions, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }
        });

        // The tick overlay appears only in delete mode, and its drawable reflects the selection
        // map.
        if (isDelModel) {
            holder.layoutSelected.setVisibility(View.VISIBLE);
            if (isSelected(productBean)) {
                holder.layoutSelected.setBackgroundResource(R.drawable.icon_selected);
            } else {
                holder.layoutSelected.setBackgroundResource(R.drawable.icon_selected_normal);
            }
        } else {
            holder.layoutSelected.setVisibility(View.GONE);
        }

        // A new listener on each bind, so a recycled row reports its current position and product.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnGridItemControlListener != null) {
                            mOnGridItemControlListener.onViewDetail(position, productBean, isSelected(productBean));
                        }
                    }
                });
        return convertView;
    }

    /**
     * Linear scan of the entries. A product id with no entry yields false.
     */
    public boolean isSelected(IxleriaProductDownloadLibBean ixleriaProductDownloadLibBean) {
        for(Map.Entry<String,Boolean> entry : selectedDada.entrySet()){
            if(entry.getKey().equals(ixleriaProductDownloadLibBean.getProduct_id())){
                return entry.getValue();
            }
        }
        return false;
    }
    /**
     * The key passed as knowledge_id is stored as is, and isSelected matches it against product
     * ids.
     */
    public void refreshDeleteMap(String knowledge_id,boolean selectAdd){
        selectedDada.put(knowledge_id,selectAdd);
        notifyDataSetChanged();
    }
    public void cancelSelectAll(){
        initSelectData(false);
        notifyDataSetChanged();
    }
    /**
     * Marks every listed product true. Other entries are left as they are.
     */
    public void selectAll(){
        for(IxleriaProductDownloadLibBean downloadBean:mData){
            selectedDada.put(downloadBean.getProduct_id(),true);
        }
        notifyDataSetChanged();
    }

    /**
     * Collects selected products in list order.
     */
    public ArrayList<IxleriaProductDownloadLibBean> getSelectedList(){
        ArrayList<IxleriaProductDownloadLibBean> ids = new ArrayList<>();
        for(IxleriaProductDownloadLibBean downloadBean:mData){
            if(isSelected(downloadBean)){
                ids.add(downloadBean);
            }
        }
        return ids;
    }

    /**
     * Switches delete mode and redraws all rows.
     */
    public void setDelModel(boolean delModel) {
        isDelModel = delModel;
        notifyDataSetChanged();
    }


    public void setDelListener(DownloadManagerUI.IDelDownLoad delListener) {
        this.delListener = delListener;
    }
}
