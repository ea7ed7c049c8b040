package net.ixleria.mobilelibrary.utils;

/**
 * 项目单击事件回调
 *
 */
public interface OnGridItemControlListener<T> {
    /**
     * isSelected tells whether the item is marked as selected.
     */
    public void onViewDetail(int position, T itemData, boolean isSelected);
}
