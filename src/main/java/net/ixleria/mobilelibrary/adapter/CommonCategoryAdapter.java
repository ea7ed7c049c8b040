/*
 * Shows the courses of a category as rows with a thumbnail and a name, each bound from a
 * ProductEntity. Thumbnails load through the shared ImageLoader with one option set built in the
 * constructor, and clicks are forwarded with the entity and position to an optional listener. The
 * row list is held by reference; setDatas replaces it and addDatas appends to it, each refreshing
 * every row.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.ProductEntity;
import net.ixleria.mobilelibrary.widget.CustomImageView;

/**
 * <p/>
 * 类目下的课程列表
 */
public class CommonCategoryAdapter<T> extends RecyclerView.Adapter<CommonCategoryAdapter.CommonCategoryViewHolder> {
    private List<T> mDatas = new ArrayList<>();
    private Context context;
    private OnCommonCategoryItemListener mOnCommonCategoryItemListener;


    /**
     * Built once per adapter and reused for every bind; protected so subclasses can read or
     * replace it.
     */
    protected DisplayImageOptions mNormalOptions;

    public CommonCategoryAdapter(Context context, List<T> datas) {
        this.context = context;
        mDatas = datas;

        // Placeholders cover loading, a missing URI and failure, so a recycled row shows a
        // placeholder rather than the previous course's image once a new load starts. RGB_565
        // drops alpha and uses two bytes per pixel instead of four.
        mNormalOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_thumbnail_default_normal)	// 下载期间显示的图片
                .showImageForEmptyUri(R.drawable.bg_thumbnail_default_vedio)			// image连接地址为空时
                .showImageOnFail(R.drawable.bg_thumbnail_default_normal)				// image加载失败
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)										// 加载图片时会在内存中加载缓存
                .cacheOnDisc(true)											// 加载图片时会在磁盘中加载缓存
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public interface OnCommonCategoryItemListener {
        public void onItemClicked(ProductEntity productEntity, int index);
    }

    public void setOnCommonCategoryItemListener(OnCommonCategoryItemListener onCommonCategoryItemListener) {
        this.mOnCommonCategoryItemListener = onCommonCategoryItemListener;
    }

    public void setDatas(List<T> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * Ignored when either list is null; appended items go into the caller's own list.
     */
    public void addDatas(List<T> datas) {
        if (this.mDatas != null && datas != null) {
            this.mDatas.addAll(datas);
            notifyDataSetChanged();
        }
    }

    @Override
    public CommonCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_common_category, parent, false);
        CommonCategoryViewHolder viewHolder = new CommonCategoryViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CommonCategoryViewHolder holder, final int position) {
        if (mDatas != null && position < mDatas.size()) {
            // T must really be ProductEntity here, or the cast throws ClassCastException.
            final ProductEntity productEntity = (ProductEntity) mDatas.get(position);

            if (productEntity != null) {

                // Loading is asynchronous; the empty completion listener adds nothing beyond what
                // the options already do.
                ImageLoader.getInstance().displayImage(productEntity.getIconFile(),
                        holder.customImageView, mNormalOptions, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            }
                        });

                holder.courseNameTv.setText(productEntity.getProductName());

                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnCommonCategoryItemListener != null) {
                            // position is the value captured when this row was bound.
                            mOnCommonCategoryItemListener.onItemClicked(productEntity, position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are only reused for the same position.
        return position;
    }

    public static class CommonCategoryViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public CustomImageView customImageView;
        public TextView courseNameTv;

        public CommonCategoryViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.layout_item);
            customImageView = (CustomImageView) itemView.findViewById(R.id.iv_icon);
            courseNameTv = (TextView) itemView.findViewById(R.id.tv_course_name);
        }
    }
}
