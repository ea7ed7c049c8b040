/*
 * Feeds a grid of one product's Knowledge entries, each with a thumbnail, a title, a marker shown
 * for type 0 and an overlay driven by mSelectedStateMap. That map, keyed by knowledge id and
 * seeded false, is set through refreshDownloadMap and cleared by deselectAll; getView shows the
 * overlay for every true entry. Taps on the title, thumbnail or marker call the
 * OnGridItemControlListener with false, and taps on the overlay call it with true, leaving every
 * decision to the listener. getDownloadList turns the marked entries plus the product's fields
 * into an IxleriaProductDownloadLibBean.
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

import net.ixleria.koolearndownlodlib.bean.IxleriaKnowledgeUpdateLibBean;
import net.ixleria.koolearndownlodlib.bean.IxleriaProductDownloadLibBean;
import net.ixleria.koolearndownlodlib.bean.VIDEODOWNLOADLIBTYPE;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.bean.Product;
import net.ixleria.mobilelibrary.behaviorcollect.ReportAgent;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.utils.JsonUtil;
import net.ixleria.mobilelibrary.utils.OnGridItemControlListener;
import net.ixleria.mobilelibrary.youmeng.YoumengCount;

public class ProductDetailAdapter extends MyBaseAdapter {

    private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    /**
     * Rows follow this list's order; refreshRecordView indexes into it by position.
     */
    private ArrayList<Knowledge> mData;

    private Context mContext;

    /**
     * Taken from PreferencesCommons.getInstance in the constructor and used for the library name
     * when counting downloads.
     */
    private PreferencesCommons mPreferencesCommons;

    /**
     * 单选Map
     */
    private HashMap<String, Boolean> mSelectedStateMap;

    /**
     * OnGridItemControlListener
     */
    private OnGridItemControlListener<Knowledge> mOnGridItemControlListener;

    /**
     * 类别ID
     */
    private String mCategoryId;


    /**
     * Product
     */
    private Product mProduct;

    /**
     * @param mOnGridItemControlListener the mOnGridItemControlListener to set
     */
    public void setCallBack(OnGridItemControlListener mOnGridItemControlListener) {
        // May be left unset; every click handler checks it for null before calling.
        this.mOnGridItemControlListener = mOnGridItemControlListener;
    }

    /**
     * Caches the cell's four child views in the cell's tag for reuse.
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
         * 视频
         */
        public LinearLayout layoutVedio;

        /**
         * 视图
         */
        public ImageView imgThumbnail;
    }

    /**
     * Every entry starts unmarked, and duplicate ids share one map entry; mProduct and mCategoryId
     * are read only when building the download list.
     */
    public ProductDetailAdapter(Context context, ArrayList<Knowledge> data, String categoryId,Product product) {
        super(context);
        mContext = context;
        mPreferencesCommons = PreferencesCommons.getInstance(mContext);
        mData = data;
        mCategoryId = categoryId;
        mProduct = product;
        mSelectedStateMap = new HashMap<String, Boolean>();
        for (Knowledge bean : mData) {
            mSelectedStateMap.put(bean.getId(), false);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Knowledge knowledge = (Knowledge) getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_public, null);
            viewHolder.imgThumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
            viewHolder.layoutSelected = (LinearLayout) convertView.findViewById(R.id.layout_selected);
            viewHolder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            viewHolder.layoutVedio = (LinearLayout) convertView.findViewById(R.id.layout_vedio);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textTitle.setText(knowledge.getName());

        // 类型 "0" 为视频
        if (knowledge.getType() == Integer.parseInt("0")) {
            viewHolder.layoutVedio.setVisibility(View.VISIBLE);
        } else {
            viewHolder.layoutVedio.setVisibility(View.GONE);
        }

        // Record flag 1 colours the title with font_record; refreshRecordView sets it, so a viewed
        // entry changes colour on the next redraw.
        if (knowledge.getRecordFlag() == 1) {
            viewHolder.textTitle.setTextColor(mContext.getResources().getColor(R.color.font_record));
        } else {
            viewHolder.textTitle.setTextColor(mContext.getResources().getColor(R.color.font_light_black));
        }

        // Type 0 entries load with mVedioOptions and the others with mNormalOptions, both from the
        // base adapter; the completion callback is empty.
        ImageLoader.getInstance().displayImage(knowledge.generateThumbnailUrl(), viewHolder.imgThumbnail, knowledge.getType() == Integer.parseInt("0") ? mVedioOptions : mNormalOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }
        });
        // Both branches set visibility so a recycled cell never keeps another entry's overlay.
        if (isSelected(knowledge)) {
            viewHolder.layoutSelected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.layoutSelected.setVisibility(View.GONE);
        }

        // The captured position and knowledge come from this bind, so a recycled cell reports the
        // entry it shows now.
        viewHolder.textTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnGridItemControlListener != null) {
                    mOnGridItemControlListener.onViewDetail(position, knowledge, false);
                }
            }
        });
        viewHolder.imgThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnGridItemControlListener != null) {
                    mOnGridItemControlListener.onViewDetail(position, knowledge, false);
                }
            }
        });
        viewHolder.layoutSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnGridItemControlListener != null) {
                    // Only the overlay passes true, so the listener can tell an overlay tap apart
                    // from the other three.
                    mOnGridItemControlListener.onViewDetail(position, knowledge, true);
                }
            }
        });
        viewHolder.layoutVedio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnGridItemControlListener != null) {
                    mOnGridItemControlListener.onViewDetail(position, knowledge, false);
                }
            }
        });
        return convertView;
    }

    /**
     * Linear scan over every entry; an id absent from the map counts as unmarked.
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


    /**
     * Marks or unmarks one id and redraws; an id not in mData is still stored but never shown or
     * downloaded, since getView and getDownloadList walk mData.
     */
    public void refreshDownloadMap(String item, boolean isDownloaded) {
        mSelectedStateMap.put(item, isDownloaded);
        notifyDataSetChanged();
    }

    /**
     * Changes the entry in mData itself; position must lie within 0 to getCount()-1, or get throws
     * IndexOutOfBoundsException.
     */
    public void refreshRecordView(int position) {
        Knowledge tempKnowledge = mData.get(position);
        tempKnowledge.setRecordFlag(1);
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (Knowledge item : mData) {
            mSelectedStateMap.put(item.getId(), false);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live map, so caller changes affect later isSelected results and the download
     * list.
     */
    public HashMap<String, Boolean> getDownloadMap() {
        return mSelectedStateMap;
    }

    /**
     * 获取下载列表
     */
    public IxleriaProductDownloadLibBean getDownloadList(PreferencesCommons preferencesCommons) {
        // Product-level fields come from mProduct and the category id given to the constructor;
        // the intro field receives the sub-category id.
        IxleriaProductDownloadLibBean kpdb = new IxleriaProductDownloadLibBean();
        kpdb.setProduct_id(String.valueOf(mProduct.getId()));
        kpdb.setProduct_image_url(mProduct.getIcon_file());
        kpdb.setProduct_name(mProduct.getProductName());
        kpdb.setCategory_id(mCategoryId);
        kpdb.setProduct_intro(mProduct.getSubCategoryId());
        kpdb.setOneCategoryName(mProduct.getOneCategoryName());
        kpdb.setTwoCategoryName(mProduct.getTwoCategoryName());

        // Holds one entry per marked knowledge in mData order; with nothing marked it stays empty
        // and kpdb is still returned.
        List<IxleriaKnowledgeUpdateLibBean> mDownloadLibBeans = new ArrayList<IxleriaKnowledgeUpdateLibBean>();
        for (Knowledge bean : mData) {
            if (isSelected(bean)) {

                // Each marked entry raises the E7 event and adds a per-item download count with
                // the library name, so counts grow with the number of selected items.
                ReportAgent.onEventRaise("E7");
                YoumengCount.addKnowLedgeDownLoadsCount(mContext, mPreferencesCommons.getLibraryInfo().getName(), bean.getName());

                IxleriaKnowledgeUpdateLibBean mKKUpLibBean = new IxleriaKnowledgeUpdateLibBean();
                mKKUpLibBean.setKnowledge_id(bean.getId());
                mKKUpLibBean.setKnowledge_name(bean.getName());
                mKKUpLibBean.setParentId(String.valueOf(mProduct.getId()));
                // The whole Knowledge object is stored as JSON text in the intro field, so its
                // full data travels with the download record.
                mKKUpLibBean.setKnowledge_intro(JsonUtil.Object2Json(bean));
                mKKUpLibBean.setKnowledge_image_url(bean.generateThumbnailUrl());

                // 类型 "-1" 按压缩包下载，其余按视频下载
                if (Integer.parseInt("-1") == bean.getType()) {
                    mKKUpLibBean.setKnowledge_type(VIDEODOWNLOADLIBTYPE.ZIP.value);
                    mKKUpLibBean.setKnowledge_url(bean.generateDownloadUrl());
                } else {
                    mKKUpLibBean.setKnowledge_type(VIDEODOWNLOADLIBTYPE.ORIGIN.value);
                    // The video URL is built from the play endpoint, the unit id and the session
                    // id of the passed preferencesCommons, not the field; e.g. unit id 17 goes in
                    // as the string "17", and the unit id is also kept as the video id.
                    mKKUpLibBean.setKnowledge_url(NetworkManager.getInstance(mContext).generateVedioPath(mContext, APIProtocol.URL_PLAY_VEDIO, String.valueOf(bean.getUnit_id()), preferencesCommons.getSid(), "0"));
                    mKKUpLibBean.setVideo_id(bean.getUnit_id());
                }
                mDownloadLibBeans.add(mKKUpLibBean);
            }
        }
        kpdb.setmKnowledgeDownloadBeans(mDownloadLibBeans);
        return kpdb;
    }

}
