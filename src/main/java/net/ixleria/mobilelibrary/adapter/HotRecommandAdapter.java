/*
 * Binds a list of products to RecyclerView cards showing an icon loaded by Universal Image Loader,
 * the product name and up to two category tags. The first-level category name is matched against
 * seven string resources to choose a background drawable and text color, which are then applied to
 * the second-level tag. Item taps go to an optional OnHotRecommandItemClickListener with the
 * product and its bound position. The list is held by reference: setDatas replaces it and addDatas
 * appends to it, each followed by a full refresh.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.ProductEntity;
import net.ixleria.mobilelibrary.widget.CustomImageView;

/**
 * T is generic, but onBindViewHolder casts every element to ProductEntity, so the list must hold
 * ProductEntity objects.
 */
public class HotRecommandAdapter<T> extends RecyclerView.Adapter<HotRecommandAdapter.HotRecommandViewHolder> {

    private List<T> mDatas = new ArrayList<>();

    private OnHotRecommandItemClickListener mOnHotRecommandItemClickListener;

    private Context context;

    /**
     * Placeholder while loading and on failure, a video thumbnail for an empty URI, exact scaling,
     * memory and disk caching, and RGB_565 decoding at two bytes per pixel.
     */
    protected DisplayImageOptions mNormalOptions;

    /**
     * Holds the views of one item_hot_recommand card, looked up once when the holder is created.
     */
    public static class HotRecommandViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout itemLayout;
        public CustomImageView customImageView;
        public TextView courseNameTv;
        public TextView categoryOneTv;
        public TextView categoryTwoTv;

        public HotRecommandViewHolder(View itemView) {
            super(itemView);

            itemLayout = (LinearLayout) itemView.findViewById(R.id.layout_item);

            customImageView = (CustomImageView) itemView.findViewById(R.id.iv_icon);

            courseNameTv = (TextView) itemView.findViewById(R.id.tv_course_name);

            categoryOneTv = (TextView) itemView.findViewById(R.id.tv_category_one);

            categoryTwoTv = (TextView) itemView.findViewById(R.id.tv_category_two);
        }
    }

    public void setOnHotRecommandItemClickListener(OnHotRecommandItemClickListener onHotRecommandItemClickListener) {
        this.mOnHotRecommandItemClickListener = onHotRecommandItemClickListener;
    }

    /**
     * The list is kept as given, not copied, so later changes the caller makes to it show after a
     * refresh.
     */
    public HotRecommandAdapter(Context context, List<T> datas) {
        this.context = context;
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
        // If no list is held yet, the new items are dropped rather than starting a new list.
        if (mDatas == null || datas == null) {
            return;
        }
        // Appends into the list object held, which is the caller's own list.
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public HotRecommandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_hot_recommand, parent, false);
        HotRecommandViewHolder vh = new HotRecommandViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(HotRecommandViewHolder holder, final int position) {
        // A position past the end returns early, leaving the holder's views as they were.
        if (mDatas == null || position >= mDatas.size()) {
            return;
        }

        final ProductEntity productEntity = (ProductEntity) mDatas.get(position);
        if (productEntity == null) {
            return;
        }

        // The loader fills the icon asynchronously; the completion callback does nothing extra.
        ImageLoader.getInstance().displayImage(productEntity.getIconFile(), holder.customImageView, mNormalOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    }
                }
        );

        holder.courseNameTv.setText(productEntity.getProductName());

        // Zero means no first-level category matched, which leaves the second tag's background and
        // color untouched below.
        int selectedIconResId = 0, selectedTextColorResId = 0;
        String oneCategoryName = productEntity.getOneCategoryName();
        if (!TextUtils.isEmpty(oneCategoryName)) {
            holder.categoryOneTv.setVisibility(View.VISIBLE);
            holder.categoryOneTv.setText(oneCategoryName);

            // Each branch compares the name with a string resource, so matching follows the
            // resources of the current locale; for example, a name equal to R.string.zstk picks
            // the question-bank drawable and color.
            if (context.getResources().getString(R.string.spkt).equals(oneCategoryName)) {
                // 视频课堂
                selectedIconResId = R.drawable.bg_video_classroom_radius;
                selectedTextColorResId = R.color.video_classroom_category_two_color;
            } else if (context.getResources().getString(R.string.zstk).equals(oneCategoryName)) {
                // 知识题库
                selectedIconResId = R.drawable.bg_question_bank_radius;
                selectedTextColorResId = R.color.question_bank_category_two_color;
            } else if (context.getResources().getString(R.string.yssx).equals(oneCategoryName)) {
                // 影视赏析
                selectedIconResId = R.drawable.bg_film_appreciation_radius;
                selectedTextColorResId = R.color.film_appreciation_category_two_color;
            } else if (context.getResources().getString(R.string.qwtt).equals(oneCategoryName)) {
                // 趣味听听
                selectedIconResId = R.drawable.bg_interest_listen_radius;
                selectedTextColorResId = R.color.interest_listen_category_two_color;
            } else if (context.getResources().getString(R.string.ypkt).equals(oneCategoryName)) {
                // 音频课堂
                selectedIconResId = R.drawable.bg_audio_classroom_radius;
                selectedTextColorResId = R.color.audio_classroom_category_two_color;
            } else if (context.getResources().getString(R.string.syyd).equals(oneCategoryName)) {
                // 双语阅读
                selectedIconResId = R.drawable.bg_bilingual_reading_radius;
                selectedTextColorResId = R.color.bilingual_reading_category_two_color;
            } else if (context.getResources().getString(R.string.ydxl).equals(oneCategoryName)) {
                // 阅读训练
                selectedIconResId = R.drawable.bg_read_training_radius;
                selectedTextColorResId = R.color.read_training_category_two_color;
            }
        } else {
            // GONE removes the first tag's space when the product has no first-level category.
            holder.categoryOneTv.setVisibility(View.GONE);
        }

        // 展示分类二
        if (!TextUtils.isEmpty(productEntity.getTwoCategoryName())) {
            holder.categoryTwoTv.setVisibility(View.VISIBLE);
            holder.categoryTwoTv.setText(productEntity.getTwoCategoryName());

            // 设置相应课程二，选择背景
            if (selectedIconResId != 0) {
                holder.categoryTwoTv.setBackgroundResource(selectedIconResId);
            }

            if (selectedTextColorResId != 0) {
                // getColor turns the color resource id into an ARGB value, which setTextColor
                // needs instead of the id.
                holder.categoryTwoTv.setTextColor(context.getResources().getColor(selectedTextColorResId));
            }
        } else {
            holder.categoryTwoTv.setVisibility(View.GONE);
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnHotRecommandItemClickListener != null) {
                    // position is the value captured when this card was bound.
                    mOnHotRecommandItemClickListener.onItemClicked(productEntity, position);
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
        // Every position reports its own view type, so RecyclerView reuses a holder only for the
        // same position.
        return position;
    }

    /**
     * Callback for card taps, receiving the bound product and its adapter position.
     */
    public interface OnHotRecommandItemClickListener {
        void onItemClicked(ProductEntity productEntity, int position);
    }
}
