/*
 * Shows first-level categories in a RecyclerView, one row per CategoryEntity, with each row's text
 * and selected state taken from that entity. The list is held by reference: setDatas swaps it and
 * addDatas appends to it, and each is followed by a full refresh. Clicks are not handled here but
 * forwarded, with the entity and its position, to the listener set through
 * setOnCommonSelectClickListener. The highlight only reflects each entity's isSelect flag at bind
 * time, so a change to that flag shows after the next refresh.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.CategoryEntity;

/**
 * <p/>
 * 一级类目
 */
public class CategoryOneAdapter<T> extends RecyclerView.Adapter<CategoryOneAdapter.CategoryOneViewHolder> {
    /**
     * Held by reference, not copied; the constructor and setDatas replace it, so addDatas appends
     * into whatever list the caller passed in.
     */
    private List<T> mDatas = new ArrayList<>();
    private Context context;
    private OnCommonSelectClickListener onCommonSelectClickListener;

    public CategoryOneAdapter(Context context, List<T> datas) {
        this.context = context;
        mDatas = datas;
    }

    public interface OnCommonSelectClickListener {
        public void onItemClicked(CategoryEntity categoryEntity, int index);
    }

    /**
     * May be left unset, in which case row clicks do nothing.
     */
    public void setOnCommonSelectClickListener(OnCommonSelectClickListener onCommonSelectClickListener) {
        this.onCommonSelectClickListener = onCommonSelectClickListener;
    }

    public void setDatas(List<T> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * Does nothing if either list is null, so an adapter built with a null list stays empty until
     * setDatas is given a real list.
     */
    public void addDatas(List<T> datas) {
        if (this.mDatas != null && datas != null) {
            this.mDatas.addAll(datas);
            notifyDataSetChanged();
        }
    }

    @Override
    public CategoryOneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_category_one, parent, false);
        CategoryOneViewHolder viewHolder = new CategoryOneViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CategoryOneViewHolder holder, final int position) {
        // A null list or an out-of-range position leaves the holder showing whatever it was last
        // bound to.
        if (mDatas != null && position < mDatas.size()) {
            // T must really be CategoryEntity here; any other element type fails with
            // ClassCastException.
            final CategoryEntity categoryEntity = (CategoryEntity) mDatas.get(position);

            if (categoryEntity != null) {
                holder.categoryOneLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onCommonSelectClickListener != null) {
                            // position is the value captured when this row was bound.
                            onCommonSelectClickListener.onItemClicked(categoryEntity, position);
                        }
                    }
                });

                //视图
                holder.categoryOneTv.setText(categoryEntity.getCategoryName());
                // Both the container and the text get the flag, so any selected-state styling on
                // either view follows it together.
                if (categoryEntity.isSelect()) {
                    holder.categoryOneLayout.setSelected(true);
                    holder.categoryOneTv.setSelected(true);
                } else {
                    holder.categoryOneLayout.setSelected(false);
                    holder.categoryOneTv.setSelected(false);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same position
        // and onCreateViewHolder inflates once per distinct position.
        return position;
    }

    public static class CategoryOneViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout categoryOneLayout;
        public TextView categoryOneTv;

        public CategoryOneViewHolder(View itemView) {
            super(itemView);
            categoryOneLayout = (LinearLayout) itemView.findViewById(R.id.layout_category_one);
            categoryOneTv = (TextView) itemView.findViewById(R.id.tv_category_one);
        }
    }
}
