/*
 * Lists second-level categories as rows that show only the category name. All rows share one
 * parent entity supplied by setParentCategoryEntity, and a click opens CommonCategoryActivity with
 * that parent and the clicked row's position as the tab index. The activity therefore receives the
 * parent rather than the clicked child. The list is held by reference, replaced by setDatas and
 * appended to by addDatas, each with a full refresh.
 */
package net.ixleria.mobilelibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.bean.CategoryEntity;
import net.ixleria.mobilelibrary.ui.CommonCategoryActivity;

/**
 * <p/>
 * (二级类目第一级)
 */
public class CategorySecondAdapter<T> extends RecyclerView.Adapter<CategorySecondAdapter.CategorySecondViewHolder> {
    private List<T> mDatas = new ArrayList<>();
    private Context context;
    private CategoryEntity mParentCategoryEntity;


    public CategorySecondAdapter(Context context, List<T> datas) {
        this.context = context;
        mDatas = datas;
    }

    /**
     * If this is never called, the launched intent carries null under categoryEntity.
     */
    public void setParentCategoryEntity(CategoryEntity parentCategoryEntity){
        mParentCategoryEntity = parentCategoryEntity;
    }

    public void setDatas(List<T> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    public void addDatas(List<T> datas) {
        if (this.mDatas != null && datas != null) {
            this.mDatas.addAll(datas);
            notifyDataSetChanged();
        }
    }


    @Override
    public CategorySecondViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_category_second, parent, false);
        CategorySecondViewHolder viewHolder = new CategorySecondViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CategorySecondViewHolder holder, final int position) {
        if (mDatas != null && position < mDatas.size()) {
            // T must really be CategoryEntity here, or the cast throws ClassCastException.
            final CategoryEntity categoryEntity = (CategoryEntity) mDatas.get(position);
            if (categoryEntity != null) {
                // Every row launches the same activity and only tabIndex differs; for example the
                // third row sends tabIndex 2.
                holder.categoryLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CommonCategoryActivity.class);
                        intent.putExtra("tabIndex", position);
                        // The parent is sent, not categoryEntity, so the receiving screen
                        // identifies the clicked row only through tabIndex.
                        intent.putExtra("categoryEntity", mParentCategoryEntity);
                        context.startActivity(intent);
                    }
                });
                holder.categoryNameTv.setText(categoryEntity.getCategoryName());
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

    public static class CategorySecondViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout categoryLayout;
        public TextView categoryNameTv;

        public CategorySecondViewHolder(View itemView) {
            super(itemView);
            categoryLayout = (RelativeLayout) itemView.findViewById(R.id.layout_category);
            categoryNameTv = (TextView) itemView.findViewById(R.id.tv_category_name);
        }
    }
}
