/*
 * Callback that reports a tapped child's group and position, its data, and whether it is selected.
 */
package net.ixleria.mobilelibrary.utils;

/**
 * 子控件单击回调
 *
 */
public interface OnGridGroupItemControlListener<T> {
    public void onViewDetail(int groupPosition, int position, T itemData, boolean isSelected);
}
