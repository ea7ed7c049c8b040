/*
 * Binds a list of Collection entries to RecyclerView cards showing the entry's knowledge name and
 * an owning-course line. Items are cast to Collection at bind time, and taps go to an optional
 * OnMyCollectionItemClickListener with the entry and its position. The list is held by reference:
 * setDatas replaces it and addDatas appends to it, each followed by a full refresh.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.Collection;
import net.ixleria.mobilelibrary.widget.CustomImageView;

/**
 * T is generic, but onBindViewHolder casts each element to Collection, so the list must hold
 * Collection objects.
 */
public class MyCollectionTabAdapter<T> extends RecyclerView.Adapter<MyCollectionTabAdapter.MyCollectionTabViewHolder> {

    private List<T> mDatas = new ArrayList<>();

    private OnMyCollectionItemClickListener mOnMyCollectionItemClickListener;

    private Context context;

    /**
     * Placeholder while loading and on failure, a video thumbnail for an empty URI, exact scaling,
     * memory and disk caching, and RGB_565 decoding.
     */
    protected DisplayImageOptions mNormalOptions;

    /**
     * Holds the views of one item_my_collection card, looked up once when the holder is created.
     */
    public static class MyCollectionTabViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout itemLayout;
        public CustomImageView customImageView;
        public TextView courseNameTv;
        public TextView courseTypeTv;

        public MyCollectionTabViewHolder(View itemView) {
            super(itemView);

            itemLayout = (LinearLayout) itemView.findViewById(R.id.layout_item);

            customImageView = (CustomImageView) itemView.findViewById(R.id.iv_icon);

            courseNameTv = (TextView) itemView.findViewById(R.id.tv_course_name);

            courseTypeTv = (TextView) itemView.findViewById(R.id.tv_course_type);
        }
    }

    public void setMyCollectionItemClickListener(OnMyCollectionItemClickListener onMyCollectionItemClickListener) {
        this.mOnMyCollectionItemClickListener = onMyCollectionItemClickListener;
    }

    public MyCollectionTabAdapter(Context context, List<T> datas) {
        this.context = context;
        // The list is kept by reference, not copied.
        this.mDatas = datas;

        mNormalOptions = new DisplayImageOptions.Builder()//
                .showImageOnLoading(R.drawable.bg_thumbnail_default_normal) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.bg_thumbnail_default_vedio) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.bg_thumbnail_default_normal) // 设置图片加载或解码过程中发生错误显示的图片
                .imageScaleType(ImageScaleType.EXACTLY) // 设置图片的缩放类型
                .cacheInMemory(true)//
                .cacheOnDisc(true)//
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .build();
    }

    public void setDatas(List<T> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    public void addDatas(List<T> datas) {
        // Without a held list, the new items are dropped rather than starting a new list.
        if (mDatas == null || datas == null) {
            return;
        }
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public MyCollectionTabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_my_collection, parent, false);
        MyCollectionTabViewHolder vh = new MyCollectionTabViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyCollectionTabViewHolder holder, final int position) {
        // A position past the end returns early and leaves the holder unchanged.
        if (mDatas == null || position >= mDatas.size()) {
            return;
        }

        final Collection productEntity = (Collection) mDatas.get(position);
        if (productEntity == null) {
            return;
        }

        // Without a knowledge object the name is not set, so the holder keeps whatever text it
        // had.
        if(productEntity.getKnowledge() != null) {
            holder.courseNameTv.setText(productEntity.getKnowledge().getName());
        }

        // The course line shows when the category parent name is non-empty; INVISIBLE keeps its
        // space otherwise.
        if(!TextUtils.isEmpty(productEntity.getCategory_pname())) {
            holder.courseTypeTv.setVisibility(View.VISIBLE);
            // A fixed Chinese label comes before the product name.
            holder.courseTypeTv.setText("所属课程："+productEntity.getProduct_name());
        } else {
            holder.courseTypeTv.setVisibility(View.INVISIBLE);
        }


        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMyCollectionItemClickListener != null) {
                    // position is the value captured when this card was bound.
                    mOnMyCollectionItemClickListener.onItemClicked(productEntity, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position;
    }

    /**
     * Callback for card taps, receiving the bound Collection and its position.
     */
    public interface OnMyCollectionItemClickListener {
        void onItemClicked(Collection productEntity, int position);
    }
}
