/*
 * Drives a RecyclerView grid of top-level categories. Each item is cast to CategoryEntity, and its
 * name sets the label and picks an icon by comparison with localized category strings. A tap opens
 * either the more-resources screen or the common category screen, with the entity attached as an
 * extra. The list can be replaced or appended to, and either change triggers a full redraw.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.CategoryEntity;
import net.ixleria.mobilelibrary.ui.CommonCategoryActivity;
import net.ixleria.mobilelibrary.ui.MoreResourceActivity;

/**
 * T is unconstrained, but binding casts every item to CategoryEntity, so the list must hold
 * CategoryEntity instances.
 */
public class GridCategoryOneAdapter<T> extends RecyclerView.Adapter<GridCategoryOneAdapter.GridCategoryOneViewHolder> {

    /**
     * The initial empty list is overwritten by the constructor. If null is passed in, getItemCount
     * and onBindViewHolder treat it as empty.
     */
    private List<T> mDatas = new ArrayList<>();
    private Context context;

    public static class GridCategoryOneViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public ImageView categoryOneIv;
        public TextView categoryOneTv;

        public GridCategoryOneViewHolder(View itemView) {
            super(itemView);

            itemLayout = (LinearLayout) itemView.findViewById(R.id.layout_item);
            categoryOneIv = (ImageView) itemView.findViewById(R.id.iv_category_one);
            categoryOneTv = (TextView) itemView.findViewById(R.id.tv_category_one);
        }
    }

    public GridCategoryOneAdapter(Context context, List<T> datas) {
        this.context = context;
        // Keeps the caller's list reference, so addDatas appends into the caller's list.
        mDatas = datas;
    }

    public void setDatas(List<T> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * Does nothing when either list is null.
     */
    public void addDatas(List<T> datas) {
        if (mDatas != null && datas != null) {
            mDatas.addAll(datas);
            notifyDataSetChanged();
        }
    }

    @Override
    public GridCategoryOneAdapter.GridCategoryOneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the parent's layout parameters apply
        // to the item.
        View view = LayoutInflater.from(context).inflate(R.layout.item_grid_category_one, parent, false);

        return new GridCategoryOneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GridCategoryOneAdapter.GridCategoryOneViewHolder holder, int position) {
        // Guards against a null list and against positions beyond its end.
        if (mDatas == null || position >= mDatas.size()) {
            return;
        }

        final CategoryEntity categoryEntity = (CategoryEntity)mDatas.get(position);
        if (categoryEntity == null) {
            return;
        }

        String categoryName = categoryEntity.getCategoryName();
        if (!TextUtils.isEmpty(categoryName)) {
            holder.categoryOneTv.setText(categoryName);

            // Stays 0 for an unknown name, in which case the icon already in the view is left
            // unchanged.
            int resId = 0;
            if (context.getResources().getString(R.string.spkt).equals(categoryName)) {
                resId = R.drawable.ic_video_classroom;
            } else if (context.getResources().getString(R.string.zstk).equals(categoryName)) {
                resId = R.drawable.ic_question_bank;
            } else if (context.getResources().getString(R.string.yssx).equals(categoryName)) {
                resId = R.drawable.ic_film_appreciation;
            } else if (context.getResources().getString(R.string.qwtt).equals(categoryName)) {
                resId = R.drawable.ic_interest_listen;
            } else if (context.getResources().getString(R.string.ypkt).equals(categoryName)) {
                resId = R.drawable.ic_audio_classroom;
            } else if (context.getResources().getString(R.string.syyd).equals(categoryName)) {
                resId = R.drawable.ic_bilingual_reading;
            } else if (context.getResources().getString(R.string.ydxl).equals(categoryName)) {
                resId = R.drawable.ic_read_training;
            } else if (context.getResources().getString(R.string.gdzy).equals(categoryName)) {
                resId = R.drawable.ic_more_resources;
            }
            if(resId != 0) {
                holder.categoryOneIv.setImageResource(resId);
            }
        }

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more-resources name gets its own screen. Every other category opens the
                // common screen.
                if (context.getResources().getString(R.string.gdzy).equals(categoryEntity.getCategoryName())) {
                    Intent moreIntent = new Intent(context, MoreResourceActivity.class);
                    context.startActivity(moreIntent);
                } else {
                    Intent intent = new Intent(context, CommonCategoryActivity.class);
                    // The receiving screen reads the entity back under the key "categoryEntity".
                    intent.putExtra("categoryEntity", categoryEntity);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * Every position is its own view type, so RecyclerView only reuses a holder for the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
