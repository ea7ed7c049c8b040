package net.ixleria.mobilelibrary.utils;

/**
 * 项目单击事件回调
 *
 */
public interface OnGridItemControlListener<T> {
    /**
     * isLongClick tells a long press apart from a normal click.
     */
    public void onViewDetail(int position, T itemData, boolean isLongClick);
}
